/*
 * Converts a whole number into bases 10, 16, 8 and 2 and shows them below the field where the
 * number is typed. The constructor seeds the field from the calculator's result, then calls
 * itemStateChanged once so the bases show before any edit; after that the form's listener
 * recomputes them on each change.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Number-system screen: the whole number typed, in bases 10, 16, 8 and 2. It starts from the
 * result on the calculator's form and its back command returns to that form, which the
 * constructor puts up.
 */
public final class ResultScreen implements CommandListener, ItemStateListener
{
    Form screen = new Form("H\u00ea\u0323 th\u00f4\u0301ng s\u00f4\u0301");
    private Form back;
    private TextField number = new TextField("S\u00f4\u0301:", null, 64, TextField.NUMERIC);
    private StringItem bases = new StringItem(null, null);

    ResultScreen(Form back)
    {
        this.back = back;
        try
        {
            // The result in item 1 is parsed as a double and truncated: "255.0" gives 255 and
            // "4.5" gives 4. Text that does not parse leaves the field empty.
            number.setString(String.valueOf((long)Double.parseDouble(((TextField)back.get(1)).getString())));
        }
        catch (Exception e)
        {
        }
        screen.append(number);
        screen.append(bases);
        screen.addCommand(chen.AppContext.BACK);
        screen.setCommandListener(this);
        screen.setItemStateListener(this);
        // Called directly because setString does not notify the listener.
        itemStateChanged(number);
        chen.AppContext.display.setCurrent(back);
    }

    public final void itemStateChanged(Item item)
    {
        long value = 0;
        try
        {
            // An empty or unparsable field shows as 0.
            value = Long.parseLong(number.getString());
        }
        catch (Exception e)
        {
        }
        // 255 gives "16: ff", "8: 377" and "2: 11111111"; a negative value keeps its sign in each
        // base, as in "-ff".
        bases.setText("10: " + value + "\n16: " + Long.toString(value, 16) + "\n8: " + Long.toString(value, 8) + "\n2: " + Long.toString(value, 2));
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // BACK is the only command added, so any command returns to the calculator's form.
        chen.AppContext.display.setCurrent(back);
    }
}
