package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The program's canvas: shows the buffer that the current screen draws, the progress of a
 * compress and a message, and hands keys to the current screen. Out of full screen mode the
 * soft keys reach it as the commands SOFT_LEFT and SOFT_RIGHT.
 */
public final class DisplayHolder extends Canvas implements CommandListener
{
    private static final Command SOFT_LEFT = new Command("Menu", Command.STOP, 1);
    private static final Command SOFT_RIGHT = new Command("Quay la\u0323i", Command.SCREEN, 1);
    public static Screen current;
    public static ProgressTracker progress = new ProgressTracker("", 0, false);
    private String message;

    public DisplayHolder()
    {
        Screen.resize(getWidth(), getHeight());
        addCommand(SOFT_LEFT);
        addCommand(SOFT_RIGHT);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        keyPressed(command == SOFT_LEFT ? -6 : -7);
    }

    protected void sizeChanged(int w, int h)
    {
        Screen.resize(w, h);
    }

    protected void paint(Graphics g)
    {
        current.buildLabels();
        g.drawImage(Screen.image, 0, 0, Graphics.TOP | Graphics.LEFT);
        progress.paint(g);
        if (message != null)
            ProgressTracker.drawBox(g, message, 0, getHeight() / 3);
    }

    protected void keyPressed(int key)
    {
        // A key first closes the message.
        if (message != null)
            message = null;
        else
            current.keyPressed(key);
        repaint();
    }

    protected void keyRepeated(int key)
    {
        current.keyRepeated(key);
        repaint();
    }

    public final void showMessage(String text)
    {
        message = text;
        repaint();
    }
}
