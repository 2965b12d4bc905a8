package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Popup menu drawn over a screen: numbered items in a box at the bottom left, moved with up/down.
 */
public abstract class BaseMenu
{
    public String items[];
    public int selectedIndex;
    public int menuLevel;
    public int count;
    public int itemWidth;

    // 执行选中的菜单项
    public abstract void handleAction();

    public void refreshLabels()
    {
        selectedIndex = 0;
    }

    final void keyPressed(int key)
    {
        if (key == -1)
            selectedIndex = (selectedIndex + count - 1) % count;
        else if (key == -2)
            selectedIndex = (selectedIndex + 1) % count;
    }

    final void paint(Graphics g)
    {
        int h = Fonts.font.getHeight() + 2;
        int rows = Math.min(count, Screen.labelY / h - 1);
        // The window of rows scrolls so that the selected item stays in it.
        int first = Math.max(0, selectedIndex - rows + 1);
        int y = Screen.labelY - h - rows * h;
        g.setFont(Fonts.font);
        g.setColor(BrowserView.box);
        g.fillRect(0, y, itemWidth, rows * h);
        for (int i = 0; i < rows; i++)
        {
            if (first + i == selectedIndex)
            {
                g.setColor(BrowserView.border);
                g.fillRect(0, y + i * h, itemWidth, h);
                g.setColor(BrowserView.box);
            }
            else
                g.setColor(BrowserView.text);
            g.drawString((first + i + 1) + ". " + items[first + i], 2, y + i * h + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(BrowserView.border);
        g.drawRect(0, y, itemWidth, rows * h);
    }
}
