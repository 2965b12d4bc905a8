package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen that DisplayHolder.current holds. Every screen draws into the one off-screen buffer
 * that the canvas shows; labelY is the bottom line of that buffer.
 */
public abstract class Screen
{
    static Image image;
    static Graphics graphics;
    static int width;
    static int labelY;

    static void resize(int w, int h)
    {
        image = Image.createImage(w, h);
        graphics = image.getGraphics();
        width = w;
        labelY = h;
    }

    // 把当前画面画进缓冲区
    public abstract void buildLabels();

    public abstract void keyPressed(int key);

    public void keyRepeated(int key)
    {
    }
}
