package unnamed;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive stream; the JVM's java.util.zip does the deflating.
 */
final class ZipOutput extends ZipOutputStream
{
    ZipOutput(OutputStream out)
    {
        super(out);
    }
}
