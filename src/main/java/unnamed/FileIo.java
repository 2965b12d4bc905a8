package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File access on the memory card through JSR-75.
 */
public final class FileIo
{
    // null when the file or folder does not exist or cannot be opened
    public static FileConnection openFile(String url)
    {
        try
        {
            FileConnection fc = (FileConnection)Connector.open(url);
            if (fc.exists())
                return fc;
            fc.close();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    // Creates the file or empties it; null on failure.
    public static OutputStream openOutput(String url)
    {
        try
        {
            FileConnection fc = (FileConnection)Connector.open(url);
            if (fc.exists())
                fc.truncate(0);
            else
                fc.create();
            return fc.openOutputStream();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // length bytes from offset, or all the rest when length is 0; null on failure.
    public static byte[] readFile(String url, int offset, int length)
    {
        FileConnection fc = openFile(url);
        if (fc == null)
            return null;
        try
        {
            int size = Math.max(0, (int)fc.fileSize() - offset);
            if (length > 0 && length < size)
                size = length;
            InputStream in = fc.openInputStream();
            for (long skip = offset; skip > 0 && size > 0; skip -= in.skip(skip))
                ;
            byte data[] = new byte[size];
            for (int n = 0; n < size; )
                n += in.read(data, n, size - n);
            in.close();
            fc.close();
            return data;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    // Makes the folder unless it exists.
    static void mkdir(String url) throws IOException
    {
        FileConnection fc = (FileConnection)Connector.open(url);
        if (!fc.exists())
            fc.mkdir();
        fc.close();
    }

    // Copies up to length bytes, fewer when the stream ends first.
    public static void copy(InputStream in, OutputStream out, int length) throws IOException
    {
        byte buf[] = new byte[4096];
        int n;
        while (length > 0 && (n = in.read(buf, 0, Math.min(buf.length, length))) > 0)
        {
            out.write(buf, 0, n);
            length -= n;
        }
    }
}
