/*
 * Draws and drives the file list. buildLabels paints the title, the rows visible from firstRow and
 * any open menu into Screen's shared image. keyPressed moves the highlight, opens the menu, or
 * hands fire and back to select and goUp. open fills the list from the drives or a folder through
 * setItems, which also clears the marks. select enters folders, lists .jar/.zip entries through a
 * MediaOpener and opens text files. selectedItem, firstRow and selectedRow stay consistent only
 * because each position change goes through moveTo.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A titled list drawn into the shared buffer, with a popup menu that the left soft key opens.
 * As AppContext.browser it lists the drives (rootPath ""), a folder ("c/dir/") or, when
 * inArchive, the entries of an archive (listView).
 */
public class BrowserView extends Screen
{
    // Colours of every screen, saved by AppContext.saveSetting.
    public static int background = 0xFFFFFF;
    public static int text = 0x000000;
    public static int box = 0xA0C8F0;
    public static int border = 0x000080;
    // Extension of each kind code that kindOf returns.
    private static final String KINDS[] = {"/", ".txt", ".png", ".jpg", ".gif", ".gz", ".class", ".mid", ".jad", ".jar", ".bmp", ".wav", ".zip"};

    /**
     * Holds the items and itemCount that every index here refers to.
     */
    private MenuModel model;
    /**
     * FontScreen passes null.
     */
    public Context context;
    public BaseMenu menu;
    /**
     * While set, keys go to menu and the menu is drawn over the list.
     */
    public boolean menuOpen;
    public boolean dirty;
    public String title;
    public String rootPath = "";
    public boolean inArchive;
    public boolean multiSelect;
    /**
     * The archive being listed while inArchive is set; assigned by select.
     */
    public MediaOpener listView;
    public Image picture;
    /**
     * One mark per item, reset to all false by setItems and read only while multiSelect is set.
     */
    private boolean chosen[] = new boolean[0];
    // selectedItem is the 1-based highlighted row, firstRow the first row shown and selectedRow
    // the screen line of the highlight, the title being line 1.
    int selectedItem = 1;
    int firstRow = 1;
    int selectedRow = 2;

    public BrowserView(MenuModel model, Context context)
    {
        this.model = model;
        this.context = context;
        this.title = model.title;
    }

    final MenuModel getModel()
    {
        return model;
    }

    public void buildLabels()
    {
        Graphics g = graphics;
        int h = Fonts.font.getHeight() + 2;
        g.setFont(Fonts.font);
        g.setColor(background);
        g.fillRect(0, 0, width, labelY);
        if (picture != null)
            g.drawImage(picture, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(border);
        g.drawLine(0, h - 1, width, h - 1);
        g.setColor(text);
        g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        for (int row = 2; row * h <= labelY - h && firstRow + row - 2 <= model.itemCount; row++)
        {
            int i = firstRow + row - 2;
            if (row == selectedRow)
            {
                g.setColor(box);
                g.fillRect(0, (row - 1) * h, width, h);
                g.setColor(border);
                g.drawRect(0, (row - 1) * h, width - 1, h - 1);
            }
            g.setColor(text);
            // In multi-select mode, marked items get a "* " prefix.
            g.drawString((multiSelect && chosen[i - 1] ? "* " : "") + model.items[i - 1], 2, (row - 1) * h + 1, Graphics.TOP | Graphics.LEFT);
        }
        // Painted last so the menu covers the list.
        if (menuOpen)
            menu.paint(g);
    }

    public void keyPressed(int key)
    {
        if (menuOpen)
        {
            // Fire runs the highlighted menu item, either soft key closes the menu, and other keys
            // move its highlight.
            if (key == -5)
            {
                dirty = true;
                menu.handleAction();
                // Submenus and toggles clear dirty to keep the menu open.
                if (dirty)
                    menuOpen = false;
            }
            else if (key == -6 || key == -7)
                menuOpen = false;
            else
                menu.keyPressed(key);
            // The return keeps menu keys from also acting on the list.
            return;
        }
        switch (key)
        {
        case -1:
            // Up from the first item wraps to the last; down from the last wraps to the first.
            moveTo(selectedItem > 1 ? selectedItem - 1 : model.itemCount);
            break;
        case -2:
            moveTo(selectedItem < model.itemCount ? selectedItem + 1 : 1);
            break;
        case -3:
            decreaseColor();
            break;
        case -4:
            increaseColor();
            break;
        case -5:
            select();
            break;
        case -6:
            // Opens the menu at level 2 with rebuilt labels; a view without a menu ignores the
            // key.
            if (menu != null)
            {
                menu.menuLevel = 2;
                menu.refreshLabels();
                menuOpen = true;
            }
            break;
        case -7:
            goUp();
            break;
        }
    }

    private void moveTo(int row)
    {
        // Item rows that fit, matching the loop limit in buildLabels.
        int rows = labelY / (Fonts.font.getHeight() + 2) - 2;
        // Clamped to 1..itemCount; an empty list leaves selectedItem at 1.
        selectedItem = Math.max(1, Math.min(row, model.itemCount));
        // The window scrolls just enough to keep the item visible: with 8 rows and firstRow 1,
        // moving to 10 gives firstRow 3 and selectedRow 9.
        if (selectedItem < firstRow)
            firstRow = selectedItem;
        if (selectedItem >= firstRow + rows)
            firstRow = selectedItem - rows + 1;
        selectedRow = selectedItem - firstRow + 2;
    }

    // 确定键：进入文件夹，列出压缩包，打开文本
    public void select()
    {
        // With no items there is nothing to select.
        if (model.itemCount == 0)
            return;
        if (multiSelect)
        {
            chosen[selectedItem - 1] = !chosen[selectedItem - 1];
            return;
        }
        if (inArchive)
            return;
        String name = itemName(focusedIndex());
        String path = "file:///" + rootPath + name;
        int kind = kindOf(focusedIndex());
        // By KINDS index: 0 is a folder (name ends in '/'), 9 and 12 are .jar and .zip, 1 is .txt.
        if (kind == 0)
            open(rootPath + name);
        else if (kind == 9 || kind == 12)
        {
            // An archive that cannot be read gives null and the folder stays shown.
            MediaOpener archive = new MediaOpener(path, null);
            String entries[] = archive.list();
            if (entries != null)
            {
                listView = archive;
                inArchive = true;
                title = name;
                setItems(entries);
            }
        }
        else if (kind == 1 && chen.AppContext.autotxt)
        {
            TextViewer viewer = new TextViewer(path, this, false);
            // Reads the first textReadSize bytes, or the whole file when that is 0.
            viewer.load(FileIo.readFile(path, 0, SettingsForm.textReadSize), 0, 0);
            DisplayHolder.current = viewer;
        }
    }

    void increaseColor()
    {
    }

    void decreaseColor()
    {
    }

    // 列出文件夹，"" 为驱动器列表
    public final void open(String path)
    {
        Vector names = new Vector();
        try
        {
            Enumeration e = path.length() == 0 ? FileSystemRegistry.listRoots() : FileIo.openFile("file:///" + path).list("*", true);
            while (e.hasMoreElements())
            {
                String name = (String)e.nextElement();
                int at = names.size();
                // Insertion sort: with byName each name moves back past larger ones, so b, c, a
                // yields a, b, c. Without byName every name goes at the end, in listing order.
                while (chen.AppContext.byName && at > 0 && ((String)names.elementAt(at - 1)).compareTo(name) > 0)
                    at--;
                names.insertElementAt(name, at);
            }
        }
        catch (Exception ex)
        {
            // On failure the current list and rootPath stay as they were.
            chen.AppContext.show.showMessage(path + " " + ex.toString());
            return;
        }
        String items[] = new String[names.size()];
        names.copyInto(items);
        rootPath = path;
        inArchive = false;
        multiSelect = false;
        title = path.length() == 0 ? "\u00d4\u0309" : path;
        setItems(items);
    }

    final void setItems(String items[])
    {
        model.items = items;
        model.itemCount = items.length;
        chosen = new boolean[items.length];
        firstRow = 1;
        moveTo(1);
    }

    public final void removeItem(int index)
    {
        // The highlight keeps its position number, and moveTo clamps it when the last item was
        // removed.
        int at = selectedItem;
        String left[] = new String[model.itemCount - 1];
        System.arraycopy(model.items, 0, left, 0, index);
        System.arraycopy(model.items, index + 1, left, index, left.length - index);
        setItems(left);
        moveTo(at);
    }

    public final String itemName(int index)
    {
        return model.items[index];
    }

    public final int focusedIndex()
    {
        return selectedItem - 1;
    }

    public final int[] selectedIndices()
    {
        int n = 0;
        for (int i = 0; i < chosen.length; i++)
            if (chosen[i])
                n++;
        // null both outside multi-select and when nothing is marked.
        if (!multiSelect || n == 0)
            return null;
        int indices[] = new int[n];
        // Filled from the end, so the indices come out ascending.
        for (int i = chosen.length - 1; i >= 0; i--)
            if (chosen[i])
                indices[--n] = i;
        return indices;
    }

    public final int kindOf(int index)
    {
        String name = itemName(index).toLowerCase();
        // Checked from the last kind backwards; -1 when no extension matches.
        for (int kind = KINDS.length - 1; kind >= 0; kind--)
            if (name.endsWith(KINDS[kind]))
                return kind;
        return -1;
    }

    // 返回上一级：先退出多选，再退出压缩包，再到上层文件夹
    public final void goUp()
    {
        if (multiSelect)
            multiSelect = false;
        else if (inArchive)
            open(rootPath);
        else if (rootPath.length() > 0)
            open(rootPath.substring(0, rootPath.lastIndexOf('/', rootPath.length() - 2) + 1));
    }

    public final void startMultiSelect(boolean all)
    {
        multiSelect = true;
        for (int i = 0; i < chosen.length; i++)
            chosen[i] = all;
    }
}
