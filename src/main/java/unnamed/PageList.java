/*
 * Lists the suite's record stores and carries out what their menu asks: showing a store's records
 * as text, showing its details, creating and deleting stores, importing a file as a record, and
 * exporting stores to a zip and reading such a zip back. records() maps record id N to array slot
 * N-1, with null for deleted ids, and both select and addZip read that layout. put writes by id
 * and fills any gap below it with empty records, which is how an import restores exported ids. The
 * actions for one row use chosenItem, which keyPressed copies from the selection before the key is
 * handled, and most of them report exceptions through showMessage instead of throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The list of the suite's record stores, with BrowserMenu as its menu. chosenItem is the 1-based
 * row that the menu's actions are for.
 */
public final class PageList extends BrowserView implements CommandListener
{
    public int chosenItem;
    private BrowserView browser;

    PageList(BrowserView browser)
    {
        super(new MenuModel("rms"), null);
        this.browser = browser;
        menu = new BrowserMenu(this);
    }

    public final void keyPressed(int key)
    {
        // Captured on every key before the menu handles it, so an action started by this key uses
        // the row selected at that moment.
        chosenItem = selectedItem;
        // -7 leaves only while the menu is closed; with the menu open it goes to BrowserView like
        // any other key.
        if (key == -7 && !menuOpen)
            DisplayHolder.current = browser;
        else
            super.keyPressed(key);
    }

    final void open()
    {
        // Refreshing before showing makes the list match stores created or deleted since it was
        // last shown.
        refresh();
        DisplayHolder.current = this;
    }

    final void refresh()
    {
        // listRecordStores returns null when the suite has no stores, so setItems always gets an
        // array.
        String names[] = RecordStore.listRecordStores();
        setItems(names == null ? new String[0] : names);
    }

    // 在阅读器中显示选中的存储的记录
    public final void select()
    {
        try
        {
            // chosenItem is 1-based while itemName takes a 0-based index, hence the -1.
            byte records[][] = records(itemName(chosenItem - 1));
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Null slots (deleted ids) are skipped; each other record, empty ones included, is
            // written as its bytes plus one newline, so records "one" and "two" show as
            // "one\ntwo\n".
            for (int i = 0; i < records.length; i++)
                if (records[i] != null)
                {
                    data.write(records[i]);
                    data.write('\n');
                }
            // No path and whole=true: scrolling past the end never tries to read more, and back
            // returns to this list.
            TextViewer viewer = new TextViewer(null, this, true);
            viewer.load(data.toByteArray(), 0, 0);
            DisplayHolder.current = viewer;
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(e.toString());
        }
    }

    public final boolean dodelete(int index)
    {
        try
        {
            // Unlike the other actions this takes a 0-based index directly; false tells the caller
            // the store was not deleted.
            RecordStore.deleteRecordStore(itemName(index));
            return true;
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(e.toString());
            return false;
        }
    }

    final void create()
    {
        // This list is the listener, so the typed name arrives in commandAction.
        chen.AppContext.ask("M\u01a1\u0301i", "", this);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        // The canvas goes back up first, so cancelling and an empty name both just close the
        // prompt.
        chen.AppContext.display.setCurrent(chen.AppContext.show);
        String name = ((TextBox)screen).getString();
        if (command != chen.AppContext.OK || name.length() == 0)
            return;
        try
        {
            // create=true makes the store if it is missing and only opens it if it exists; closing
            // at once leaves an empty store and no open handle.
            RecordStore.openRecordStore(name, true).closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            chen.AppContext.show.showMessage(e.toString());
        }
        // Runs after an error too, so the list always shows the stores that exist.
        refresh();
    }

    final void showInfo()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(itemName(chosenItem - 1), false);
            // Name, record count, size in bytes and last-modified time, one per line.
            chen.AppContext.show.showMessage(store.getName() + "\n" + store.getNumRecords() + "\n" + store.getSize() + " B\n" + new Date(store.getLastModified()));
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(e.toString());
        }
    }

    // 0: 文件作为选中存储的新记录；1: 以文件名命名的存储的记录 1；2: 读回导出的 zip
    final void addFile(String url, int item)
    {
        byte data[] = FileIo.readFile(url, 0, 0);
        // A file that cannot be read, such as a missing one, ends the import with nothing written
        // and no refresh.
        if (data == null)
            return;
        try
        {
            if (item == 2)
            {
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
                // Each entry is expected to be named STORE/ID, as addZip writes them.
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                {
                    String name = entry.getName();
                    // lastIndexOf keeps any '/' inside the store name: "a/b/3" gives store "a/b",
                    // id 3. A name with no '/' makes substring throw, and the catch reports it
                    // after the earlier entries are already stored.
                    int slash = name.lastIndexOf('/');
                    ByteArrayOutputStream record = new ByteArrayOutputStream();
                    // Collects the current entry's data before it is stored.
                    FileIo.copy(zip, record, Integer.MAX_VALUE);
                    // "ex/2" gives store "ex" and id 2, so each record comes back under the id it
                    // was exported with.
                    put(name.substring(0, slash), Integer.parseInt(name.substring(slash + 1)), record.toByteArray());
                }
            }
            else
            {
                String name = item == 0 ? itemName(chosenItem - 1) : url.substring(url.lastIndexOf('/') + 1);
                // Names are cut to at most 30 characters. item doubles as the record id here: 0
                // appends a new record to the chosen store and 1 writes record 1.
                put(name.substring(0, Math.min(name.length(), 30)), item, data);
            }
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(e.toString());
        }
        // So a store made by the import shows in the list.
        refresh();
    }

    // Writes record id of the store, 0 for a new record, adding empty records up to it.
    private static void put(String name, int id, byte data[]) throws RecordStoreException
    {
        // create=true, so writing into a store that does not exist makes it.
        RecordStore store = RecordStore.openRecordStore(name, true);
        try
        {
            // 0 means append: take the id the next addRecord would get.
            if (id == 0)
                id = store.getNextRecordID();
            // Adds empty records until the target id exists: in a fresh store, id 3 adds records
            // 1, 2 and 3 and then overwrites 3; if the id already exists the loop adds nothing and
            // the record is replaced.
            while (store.getNextRecordID() <= id)
                store.addRecord(null, 0, 0);
            store.setRecord(id, data, 0, data.length);
        }
        finally
        {
            // Closes even when a write fails, so every open here is matched by a close.
            store.closeRecordStore();
        }
    }

    // Record id is at id - 1; null where a record was deleted.
    private static byte[][] records(String name) throws RecordStoreException
    {
        // create=false, so a missing store throws a RecordStoreException to the caller.
        RecordStore store = RecordStore.openRecordStore(name, false);
        // getNextRecordID - 1 is the highest id handed out so far, so the array covers deleted ids
        // too: ids 1 to 3 with 2 deleted give length 3 with slot 1 null.
        byte records[][] = new byte[store.getNextRecordID() - 1][];
        for (int id = 1; id <= records.length; id++)
        {
            try
            {
                byte data[] = store.getRecord(id);
                // getRecord returns null for a record with no data; turning it into an empty array
                // leaves null meaning only "deleted".
                records[id - 1] = data == null ? new byte[0] : data;
            }
            catch (InvalidRecordIDException e)
            {
            }
        }
        store.closeRecordStore();
        return records;
    }

    // 3: 所有存储，4: 选中的存储，写进 zip，每条记录一个 STORE/ID 条目
    final void addZip(String url, int item)
    {
        try
        {
            // Item 3 exports every store, item 4 only the chosen one.
            String names[] = item == 3 ? RecordStore.listRecordStores() : new String[] { itemName(chosenItem - 1) };
            EntryWriter zip = new EntryWriter(new ZipOutput(FileIo.openOutput(url)), 10240);
            // The null check covers listRecordStores when no store exists; the zip is then written
            // with no entries.
            for (int i = 0; names != null && i < names.length; i++)
            {
                byte records[][] = records(names[i]);
                // Deleted ids are skipped but the others keep their ids in the entry names, so an
                // import through put rebuilds the same ids with empty records in the gaps.
                for (int id = 1; id <= records.length; id++)
                    if (records[id - 1] != null)
                    {
                        // For example "ex/2" for record 2 of store "ex".
                        zip.putEntry(names[i] + "/" + id);
                        zip.write(records[id - 1]);
                        zip.closeEntry();
                    }
            }
            // Closing the writer finishes the archive.
            zip.close();
        }
        catch (Exception e)
        {
            chen.AppContext.show.showMessage(e.toString());
        }
    }
}
