/*
 * Edits textReadSize, the byte count TextViewer reads each time it pages on through a file. OK
 * with a non-empty field stores and saves the value. Both commands then return to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * System settings form: how many bytes the reader loads at a time.
 */
public final class SettingsForm implements CommandListener
{
    /**
     * Shared by all screens. The reader passes it as the read length; it holds until changed or
     * reloaded by the settings code.
     */
    public static int textReadSize = 4096;
    /**
     * At most 8 digits, so any value typed fits an int.
     */
    private TextField sizeField = new TextField("Ki\u0301ch th\u01b0\u01a1\u0301c \u0111o\u0323c", String.valueOf(textReadSize), 8, TextField.NUMERIC);

    public SettingsForm()
    {
        Form form = new Form("Ca\u0300i \u0111\u0103\u0323t h\u00ea\u0323 th\u00f4\u0301ng");
        form.append(sizeField);
        form.addCommand(chen.AppContext.OK);
        form.addCommand(chen.AppContext.BACK);
        form.setCommandListener(this);
        chen.AppContext.display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        // An empty field leaves the old value as it is.
        if (command == chen.AppContext.OK && sizeField.getString().length() > 0)
        {
            textReadSize = Integer.parseInt(sizeField.getString());
            // Persists the new value with the other settings.
            chen.AppContext.saveSetting();
        }
        chen.AppContext.display.setCurrent(chen.AppContext.show);
    }
}
