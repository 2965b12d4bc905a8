/*
 * Buffers writes in front of a ZipOutput and flushes before each entry boundary, so bytes land in
 * the entry they were written for; setLevel and setMethod pass straight through.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;

/**
 * Writes named entries into a ZipOutput through a buffer of the given size.
 */
final class EntryWriter extends BufferedOutputStream
{
    private ZipOutput zip;

    EntryWriter(ZipOutput zip, int bufferSize)
    {
        super(zip, bufferSize);
        this.zip = zip;
    }

    void setLevel(int level)
    {
        zip.setLevel(level);
    }

    void setMethod(int method)
    {
        zip.setMethod(method);
    }

    void putEntry(String name) throws IOException
    {
        flush();
        zip.putNextEntry(new ZipEntry(name));
    }

    void closeEntry() throws IOException
    {
        flush();
        zip.closeEntry();
    }

    void finish() throws IOException
    {
        flush();
        zip.finish();
    }
}
