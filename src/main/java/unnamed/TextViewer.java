package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text reader. It shows what load() was given, wrapped to the screen, and pages on through
 * the file at path as it scrolls; a whole text (an archive entry or a record store) has no
 * further part. Its menu is an OptionsMenu; displayMode 2 scrolls a line every delay ms.
 */
public final class TextViewer extends Screen implements Runnable
{
    public int displayMode;
    public long delay = 600L;
    public boolean menuOpen;
    public boolean showSub;
    private String path;
    private BrowserView back;
    private boolean whole;
    private OptionsMenu menu = new OptionsMenu(this);
    Vector lines = new Vector();
    int top;
    // file position after the part loaded
    private int end;
    private boolean scrolling;

    public TextViewer(String path, BrowserView back, boolean whole)
    {
        this.path = path;
        this.back = back;
        this.whole = whole;
    }

    // data read at offset of the file, shown from line scroll
    public final void load(byte data[], int offset, int scroll)
    {
        String text;
        try
        {
            text = new String(data, "UTF-8");
        }
        catch (Exception e)
        {
            text = "";
        }
        end = offset + (data == null ? 0 : data.length);
        lines.removeAllElements();
        Font font = Fonts.font;
        int start = 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            w += font.charWidth(c);
            if (c == '\n' || w > width)
            {
                lines.addElement(text.substring(start, i));
                start = c == '\n' ? i + 1 : i;
                w = c == '\n' ? 0 : font.charWidth(c);
            }
        }
        lines.addElement(text.substring(start));
        top = scroll;
    }

    private void scroll(int by)
    {
        int shown = labelY / Fonts.font.getHeight();
        if (by < 0 && top > 0)
            top--;
        else if (by > 0 && top + shown < lines.size())
            top++;
        else if (by > 0 && !whole)
        {
            byte next[] = FileIo.readFile(path, end, SettingsForm.textReadSize);
            if (next != null && next.length > 0)
                load(next, end, 0);
        }
    }

    public void buildLabels()
    {
        Graphics g = graphics;
        int h = Fonts.font.getHeight();
        g.setFont(Fonts.font);
        g.setColor(Preferences.swapColors ? BrowserView.text : BrowserView.background);
        g.fillRect(0, 0, width, labelY);
        g.setColor(Preferences.swapColors ? BrowserView.background : BrowserView.text);
        for (int i = top; i < lines.size() && (i - top + 1) * h <= labelY; i++)
            g.drawString((String)lines.elementAt(i), 0, (i - top) * h, Graphics.TOP | Graphics.LEFT);
        if (menuOpen)
            menu.paint(g);
    }

    public void keyPressed(int key)
    {
        if (menuOpen)
        {
            if (key == -5)
            {
                // After a choice in the sub-list the main list is shown again.
                boolean sub = showSub;
                menu.handleAction();
                if (sub)
                    showSub = false;
                if (displayMode == 2 && !scrolling)
                {
                    scrolling = true;
                    new Thread(this).start();
                }
            }
            else if (key == -6 || key == -7)
                menuOpen = showSub = false;
            else
                menu.keyPressed(key);
        }
        else if (key == -1 || key == -2)
            scroll(key == -1 ? -1 : 1);
        else if (key == -6)
        {
            menu.initState();
            menuOpen = true;
        }
        else if (key == -7)
        {
            // Leaving the reader also stops its scrolling.
            displayMode = 0;
            DisplayHolder.current = back;
        }
    }

    public void run()
    {
        while (displayMode == 2)
        {
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
            }
            if (!menuOpen && DisplayHolder.current == this)
            {
                scroll(1);
                chen.AppContext.show.repaint();
            }
        }
        scrolling = false;
    }

    // 全屏：关闭菜单并让画布全屏
    public final void close()
    {
        menuOpen = false;
        chen.AppContext.fullScreen = true;
        chen.AppContext.show.setFullScreenMode(true);
    }
}
