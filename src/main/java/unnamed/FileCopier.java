/*
 * A Runnable that copies the chosen names from root into the folder myzhaxian/ under root, which
 * it makes first. For item 0, 1 or 3, a chosen .jar or .zip is unpacked there instead, keeping
 * only entries ending in .class, .png or .txt respectively. Every other name is copied, folders
 * recursively. An error ends the run with a message, and the browser is refreshed in either case.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;

/**
 * Operations level: copies the chosen files, folders with their content, into ROOTmyzhaxian/.
 * Items 0, 1 and 3 take only the .class, .png or .txt entries out of a chosen .jar or .zip.
 */
public final class FileCopier implements Runnable
{
    private static final String SUFFIXES[] = {".class", ".png", null, ".txt"};
    private String root;
    private String names[];
    private int item;

    FileCopier(String root, String name, int item)
    {
        this(root, new String[] { name }, item);
    }

    FileCopier(String root, String names[], int item)
    {
        this.root = root;
        this.names = names;
        this.item = item;
    }

    public void run()
    {
        String target = root + "myzhaxian/";
        // Item 2, and any item beyond the table, has no suffix, so archives are copied whole.
        String suffix = item < SUFFIXES.length ? SUFFIXES[item] : null;
        try
        {
            FileIo.mkdir(target);
            for (int i = 0; i < names.length; i++)
            {
                String name = names[i].toLowerCase();
                if (suffix != null && (name.endsWith(".jar") || name.endsWith(".zip")))
                    MediaOpener.unpack(root + names[i], null, suffix, target);
                // The target folder is not copied into itself.
                else if (!name.equals("myzhaxian/"))
                    copy(root + names[i], target + names[i]);
            }
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(target + " " + e.toString());
        }
        MediaOpener.refresh();
    }

    /**
     * Recurses through folders; subfolder names from list end in '/', so "c/d/" + "e/" gives
     * "c/d/e/". list("*", true) includes hidden files.
     */
    private static void copy(String from, String to) throws IOException
    {
        FileConnection fc = FileIo.openFile(from);
        if (fc.isDirectory())
        {
            FileIo.mkdir(to);
            for (Enumeration e = fc.list("*", true); e.hasMoreElements(); )
            {
                String name = (String)e.nextElement();
                copy(from + name, to + name);
            }
        }
        else
        {
            InputStream in = fc.openInputStream();
            OutputStream out = FileIo.openOutput(to);
            FileIo.copy(in, out, Integer.MAX_VALUE);
            out.close();
            in.close();
        }
        fc.close();
    }
}
