/*
 * Parses an offset table from a stream: a table offset, a first and a last index, then one int per
 * index, all made absolute by adding base.
 */
package unnamed;

import java.io.DataInputStream;

final class OffsetTable extends Record
{
    private int startIndex;
    private int endIndex;

    OffsetTable(int base, int size, DataInputStream stream)
    {
        super(base, size);
        try
        {
            tableOffset      = base + stream.readInt();
            startIndex       = stream.readInt();
            endIndex         = stream.readInt();
            // Counted in long so end minus start plus 1 cannot overflow; start 5 and end 7 give 3
            // entries, and end one below start gives an empty table.
            long count       = (long)endIndex - startIndex + 1;
            if (count < 0 || count > Integer.MAX_VALUE)
                throw new IllegalArgumentException();
            // Starts at no more than 1024 slots and doubles only as ints are actually read; 3000
            // entries grow the array to 1024, then 2048, then 3000.
            int read[]       = new int[(int)Math.min(count, 1024L)];
            for (int index = 0; index < count; index++)
            {
                if (index == read.length)
                {
                    int grown[] = new int[(int)Math.min(count, (long)read.length * 2)];
                    System.arraycopy(read, 0, grown, 0, index);
                    read = grown;
                }
                read[index] = base + stream.readInt();
            }
            entries        = read;

        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public final int byteSize()
    {
        // Three header ints plus one per entry, 4 bytes each, added to base: base 100 with 3
        // entries gives 124.
        return base + 4 * (entries.length + 3);
    }

    final int toIndex(int entryPos)
    {
        // An entryPos of 1 maps to startIndex.
        return (startIndex + entryPos) - 1;
    }

    // 原样重新抛出异常（包括未声明的受检异常）
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Called as throw rethrow(t) in the constructor, T is inferred as RuntimeException, and
        // the erased cast throws t itself unchanged.
        throw (T) thrown;
    }
}
