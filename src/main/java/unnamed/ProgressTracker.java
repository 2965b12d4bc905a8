/*
 * Keeps and draws the progress of a compress across several files. The caller gives the total byte
 * count up front, calls setFileSize as each file starts, setFileName and setRemaining as it works
 * (both ask the canvas to repaint), and finish at the end. paint draws the name, a percentage and
 * a bar only while shown is true. drawBox is static and draws any multi-line text with a bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Progress of a compress: the file being written and the share of all bytes done, drawn over the
 * screen while shown.
 */
public final class ProgressTracker
{
    private String name;
    private int total;
    private boolean shown;
    /**
     * Bytes of all files before the current one.
     */
    private int done;
    private int fileSize;
    private int remaining;

    ProgressTracker(String name, int total, boolean shown)
    {
        this.name = name;
        this.total = total;
        this.shown = shown;
    }

    final void setFileSize(int size)
    {
        // The file being left counts as fully done, so done only grows.
        done += fileSize;
        fileSize = size;
        remaining = size;
    }

    final void setFileName(String fileName)
    {
        name = fileName;
        chen.AppContext.show.repaint();
    }

    final void setRemaining(int left)
    {
        remaining = left;
        chen.AppContext.show.repaint();
    }

    final void finish()
    {
        shown = false;
    }

    final void paint(Graphics g)
    {
        if (!shown)
            return;
        // Total 1000, done 400, current file 300 with 100 left: (400+300-100)*100/1000 = 60. The
        // long product avoids int overflow, and max(total, 1) avoids dividing by zero.
        int percent = (int)((done + fileSize - remaining) * 100L / Math.max(total, 1));
        drawBox(g, name + "\n" + percent + "%", percent, Screen.labelY - 3 * (Fonts.font.getHeight() + 2));
    }

    // 画一个带文字的框，bar 为进度条的百分比
    static void drawBox(Graphics g, String lines, int bar, int y)
    {
        int h = Fonts.font.getHeight() + 2;
        int w = Screen.width - 8;
        int n = 1;
        // Lines are one more than the newlines: "a\n60%" gives 2.
        for (int i = lines.indexOf('\n'); i >= 0; i = lines.indexOf('\n', i + 1))
            n++;
        g.setFont(Fonts.font);
        g.setColor(BrowserView.box);
        g.fillRect(4, y, w, n * h);
        g.setColor(BrowserView.border);
        // The bar width is proportional to the percentage: w 232 at 60 gives 139.
        g.fillRect(4, y, w * bar / 100, 3);
        g.drawRect(4, y, w, n * h);
        g.setColor(BrowserView.text);
        for (int i = 0, start = 0; i < n; i++)
        {
            int end = lines.indexOf('\n', start);
            g.drawString(end < 0 ? lines.substring(start) : lines.substring(start, end), 6, y + i * h + 1, Graphics.TOP | Graphics.LEFT);
            start = end + 1;
        }
    }
}
