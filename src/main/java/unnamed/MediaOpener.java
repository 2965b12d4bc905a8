/*
 * Reads a .zip or .jar on the card with ZipInputStream, scanning from the start on each request.
 * list gives the entry names for the browser, and viewEntry loads one entry into memory for a
 * TextViewer. extract starts a thread whose run unpacks the named entries beside the archive and
 * then refreshes the browser. unpack is shared with FileCopier, which passes a suffix filter and
 * its own folder.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A .zip or .jar on the card. run() unpacks the entries named, or all when names is null, into
 * the archive's folder. As the browser's listView it lists the entries and extracts or shows them.
 */
public final class MediaOpener implements Runnable
{
    private String path;
    /**
     * Entry names to unpack; null means every entry.
     */
    private String names[];

    MediaOpener(String path, String names[])
    {
        this.path = path;
        this.names = names;
    }

    public void run()
    {
        unpack(path, names, null, path.substring(0, path.lastIndexOf('/') + 1));
        refresh();
    }

    // 解出名字在 names 中（null 为全部）且以 suffix 结尾（null 为任意）的条目到 folder
    static void unpack(String path, String names[], String suffix, String folder)
    {
        try
        {
            ZipInputStream zip = new ZipInputStream(FileIo.openFile(path).openInputStream());
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
            {
                String name = entry.getName();
                boolean wanted = names == null;
                // A linear match against names; when names is null, wanted is already true and the
                // loop is skipped.
                for (int i = 0; !wanted && i < names.length; i++)
                    wanted = name.equals(names[i]);
                // Folder entries are skipped because the mkdir loop below makes the folders.
                if (!wanted || entry.isDirectory() || suffix != null && !name.endsWith(suffix))
                    continue;
                // Makes each parent in turn: "x/y/z.txt" makes folder+"x/" and then folder+"x/y/".
                for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1))
                    FileIo.mkdir(folder + name.substring(0, i + 1));
                OutputStream out = FileIo.openOutput(folder + name);
                // The zip stream ends at the end of the current entry, so the next getNextEntry
                // starts cleanly.
                FileIo.copy(zip, out, Integer.MAX_VALUE);
                out.close();
            }
            zip.close();
        }
        catch (Exception e)
        {
            // An error stops the whole unpack; entries already written stay.
            chen.AppContext.show.showMessage(path + " " + e.toString());
        }
    }

    // Shows what a worker wrote, unless an archive is listed.
    static void refresh()
    {
        BrowserView browser = chen.AppContext.browser;
        if (!browser.inArchive)
            browser.open(browser.rootPath);
        chen.AppContext.show.repaint();
    }

    // null when the archive cannot be read
    final String[] list()
    {
        Vector entries = new Vector();
        try
        {
            ZipInputStream zip = new ZipInputStream(FileIo.openFile(path).openInputStream());
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                entries.addElement(entry.getName());
            zip.close();
        }
        catch (Exception e)
        {
            return null;
        }
        String items[] = new String[entries.size()];
        entries.copyInto(items);
        return items;
    }

    final void extract(String name)
    {
        extract(new String[] { name });
    }

    final void extract(String names[])
    {
        // Runs on a new thread so the key handler returns at once.
        new Thread(new MediaOpener(path, names)).start();
    }

    final void viewEntry(String name)
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try
        {
            ZipInputStream zip = new ZipInputStream(FileIo.openFile(path).openInputStream());
            // Each matching entry is appended, so duplicate names are joined one after the other,
            // and no match gives an empty buffer.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                if (entry.getName().equals(name))
                    FileIo.copy(zip, data, Integer.MAX_VALUE);
            zip.close();
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(name + " " + e.toString());
            return;
        }
        // The viewer's path is the archive path, "/" and the entry name.
        TextViewer viewer = new TextViewer(path + "/" + name, chen.AppContext.browser, true);
        viewer.load(data.toByteArray(), 0, 0);
        DisplayHolder.current = viewer;
    }
}
