/*
 * Feeds OffsetTable streams of big-endian ints written by the read helper, then checks the header,
 * the entries and the index range it derives from them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import org.junit.Test;

public class OffsetTableTest
{
    static OffsetTable read(int... ints) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < ints.length; i++)
            out.writeInt(ints[i]);
        return new OffsetTable(100, 0, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void readsTheHeaderAndOneEntryPerIndexFromBase() throws Exception
    {
        // Header 40 plus base 100 gives 140, and indices 5 through 7 take three entries, each of
        // which is added to 100.
        OffsetTable table = read(40, 5, 7, 1, 2, 3);
        assertEquals(140, table.tableOffset);
        assertArrayEquals(new int[] {101, 102, 103}, table.entries);
        assertEquals(100 + 4 * 6, table.byteSize());
        assertEquals(5, table.toIndex(1));
        assertEquals(7, table.toIndex(3));
    }

    @Test
    public void anEmptyRangeHasNoEntriesAndAShortStreamFails() throws Exception
    {
        assertEquals(0, read(0, 5, 4).entries.length);
        try
        {
            // Indices 1 to 3 need three entries, but only one int follows, so reading runs out of
            // bytes.
            read(0, 1, 3, 7);
            fail();
        }
        catch (EOFException e)
        {
        }
    }
}
