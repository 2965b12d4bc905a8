/*
 * A Runnable that streams the gzip data of path through GZIPInputStream into the target file. It
 * shows any failure as a message and then refreshes the browser either way.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a .gz file into target, or beside it without the ".gz" when target is null.
 */
public final class DocumentOpener implements Runnable
{
    private String path;
    private String target;

    DocumentOpener(String path, String target)
    {
        this.path = path;
        // Cutting three characters strips ".gz": "c/a.txt.gz" gives "c/a.txt".
        this.target = target != null ? target : path.substring(0, path.length() - 3);
    }

    public void run()
    {
        try
        {
            InputStream in = new GZIPInputStream(FileIo.openFile(path).openInputStream());
            OutputStream out = FileIo.openOutput(target);
            FileIo.copy(in, out, Integer.MAX_VALUE);
            out.close();
            in.close();
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(path + " " + e.toString());
        }
        MediaOpener.refresh();
    }
}
