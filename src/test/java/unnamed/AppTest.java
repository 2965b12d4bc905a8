/*
 * Runs the real application headless in MicroEmulator, with a temporary home directory as its file
 * system and record stores kept in memory. It then drives the application by sending key codes to
 * the canvas and commands to forms, as the emulator would. All tests share one booted instance and
 * its static state, so each test starts back in the browser at "c/", and tests that change statics
 * restore them at the end. The helpers write files onto the emulated card, open menus by path,
 * wait for screens or for files written by worker threads, and read record stores directly to
 * check results.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

import chen.AppContext;

/**
 * Boots the file manager in MicroEmulator and drives it through the canvas's keys.
 */
public class AppTest
{
    /**
     * The codes the screens compare against: -1 and -2 move, -5 fires the selected item, -6 opens
     * a menu and -7 goes back.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7;
    static File card;
    static BrowserView browser;

    @BeforeClass
    public static void boot() throws Exception
    {
        File home = Files.createTempDirectory("home").toFile();
        card = new File(home, ".microemulator/filesystem/c");
        card.mkdirs();
        // The emulator keeps its "c" root under user.home, so a fresh temporary home gives each
        // run an empty card.
        System.setProperty("user.home", home.getPath());
        // Starts chen.AppContext with the file-connection implementation, in-memory record stores
        // and classes loaded from the test classpath.
        org.microemu.app.Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--rms", "memory", "--appclassloader", "system", "chen.AppContext"});
        // Read after boot so the field holds the instance the application built.
        browser = AppContext.browser;
    }

    @Before
    public void inFolder()
    {
        DisplayHolder.current = browser;
        // Tests may leave a menu open, so the shared browser is reset along with the folder.
        browser.menuOpen = false;
        browser.open("c/");
    }

    static void keys(int... codes)
    {
        // Each code goes straight to the canvas on the test thread, so its effect is complete when
        // keys returns, unlike setCurrent.
        for (int i = 0; i < codes.length; i++)
            AppContext.show.keyPressed(codes[i]);
    }

    // waits until the display shows a screen of a type, or of a title (setCurrent takes effect
    // on the emulator's thread)
    static Displayable shown(Object what) throws Exception
    {
        // Up to 100 tries 20 ms apart, about two seconds.
        for (int i = 0; i < 100; i++)
        {
            Displayable current = AppContext.display.getCurrent();
            // A String matches by title, a Class by type.
            if (what.equals(current.getTitle()) || what instanceof Class && ((Class)what).isInstance(current))
                return current;
            Thread.sleep(20);
        }
        throw new AssertionError(what);
    }

    // as the emulator hands on a command
    static void command(Command command, Displayable screen)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
    }

    static void answer(String text) throws Exception
    {
        TextBox box = (TextBox)shown(TextBox.class);
        box.setString(text);
        // Sent as the prompt's listener would receive it; an empty text checks the path that does
        // nothing.
        command(AppContext.OK, box);
    }

    // opens the FileMenu and picks the item at each level of the path
    static void menu(int... path)
    {
        keys(MENU);
        for (int i = 0; i < path.length; i++)
        {
            // menu(5, 6) opens the menu, presses DOWN five times and FIRE, then DOWN six times and
            // FIRE.
            for (int j = 0; j < path[i]; j++)
                keys(DOWN);
            keys(FIRE);
        }
    }

    static void focus(String name)
    {
        BrowserView view = (BrowserView)DisplayHolder.current;
        // Gives up after 50 moves, and the assertion then names what was not found.
        for (int i = 0; i < 50 && !name.equals(view.itemName(view.focusedIndex())); i++)
            keys(DOWN);
        assertEquals(name, view.itemName(view.focusedIndex()));
    }

    static String record(String store, int id) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        // ISO-8859-1 maps each byte to one char, so the string length equals the record's byte
        // count.
        String data = new String(rs.getRecord(id), "ISO-8859-1");
        rs.closeRecordStore();
        return data;
    }

    static void store(String name, String... records) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        for (int i = 0; i < records.length; i++)
            rs.addRecord(records[i].getBytes(), 0, records[i].length());
        rs.closeRecordStore();
    }

    static File write(String name, byte data[]) throws Exception
    {
        File file = new File(card, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        // Reopening the current folder makes the new file appear in the listing.
        browser.open(browser.rootPath);
        return file;
    }

    static byte[] zipOf(String... namesAndTexts) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Arguments come in pairs: an entry name, then its text.
        for (int i = 0; i < namesAndTexts.length; i += 2)
        {
            zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
            zip.write(namesAndTexts[i + 1].getBytes());
        }
        zip.close();
        return bytes.toByteArray();
    }

    // waits for a file that a worker thread writes
    static String read(String name) throws Exception
    {
        File file = new File(card, name);
        // Waits up to about five seconds for a non-empty file, then 50 ms more so the writer can
        // finish.
        for (int i = 0; i < 100 && file.length() == 0; i++)
            Thread.sleep(50);
        Thread.sleep(50);
        return new String(Files.readAllBytes(file.toPath()));
    }

    static ZipFile zipFile(String name) throws Exception
    {
        for (int i = 0; ; i++)
        {
            try
            {
                // Opening fails until the worker has finished the archive; it retries every 50 ms
                // and rethrows after about 100 tries.
                return new ZipFile(new File(card, name));
            }
            catch (java.io.IOException e)
            {
                if (i > 100)
                    throw e;
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void startsOnTheDrivesAndBrowses() throws Exception
    {
        write("dir/inner.txt", "x".getBytes());
        browser.open("");
        // "" is the drive list, which has its own title.
        assertEquals("\u00d4\u0309", browser.title);
        focus("c/");
        keys(FIRE);
        assertEquals("c/", browser.rootPath);
        focus("dir/");
        keys(FIRE);
        assertEquals("c/dir/", browser.rootPath);
        assertEquals("inner.txt", browser.itemName(0));
        // The first BACK leaves dir/, the second leaves c/ for the drive list.
        keys(BACK, BACK);
        assertEquals("", browser.rootPath);
        keys(MENU);
        assertTrue(browser.menuOpen);
        assertEquals("T\u00ean", browser.menu.items[0]);
        // Drawing with the menu open must not throw.
        browser.buildLabels();
    }

    @Test
    public void mainMenuRenamesCreatesAndDeletesOnTheCard() throws Exception
    {
        write("old.txt", "abc".getBytes());
        focus("old.txt");
        // Item 0 renames the focused file.
        menu(0);
        answer("new.txt");
        assertTrue(new File(card, "new.txt").isFile());
        assertFalse(new File(card, "old.txt").exists());
        menu(2);
        // Item 2 creates; a trailing '/' makes a folder instead of a file.
        answer("made/");
        assertTrue(new File(card, "made").isDirectory());
        menu(2);
        answer("made.txt");
        assertTrue(new File(card, "made.txt").isFile());
        int files = card.list().length;
        focus("new.txt");
        menu(0);
        answer("");
        menu(2);
        answer("");
        // Empty answers rename nothing and create nothing, so the file count is unchanged.
        assertEquals(files, card.list().length);
        assertTrue(new File(card, "new.txt").isFile());
        focus("new.txt");
        // Item 1 deletes at once with no prompt and closes the menu.
        menu(1);
        assertFalse(new File(card, "new.txt").exists());
        assertFalse(browser.menuOpen);
        for (int i = 0; i < files - 1; i++)
            assertFalse("new.txt".equals(browser.itemName(i)));
    }

    @Test
    public void settingsChangeAndAreReadBackAtStart() throws Exception
    {
        write("b.txt", "b".getBytes());
        write("a.txt", "a".getBytes());
        menu(4, 0);
        // After sorting by name each row must come before the next.
        for (int i = 1; i < card.list().length; i++)
            assertTrue(browser.itemName(i - 1).compareTo(browser.itemName(i)) < 0);
        menu(4, 4);
        assertTrue(browser.menuOpen);
        assertTrue(AppContext.autotxt);
        assertEquals("S\u01b0\u0309a .txtHa\u0303y", browser.menu.items[4]);
        // Item 4 of the settings menu keeps the menu open and changes its label; two DOWNs and
        // FIRE toggle Preferences.enabled.
        keys(DOWN, DOWN, FIRE, MENU);
        assertTrue(Preferences.enabled);
        menu(4, 3);
        assertTrue(AppContext.fullScreen);
        menu(4, 2);
        keys(DOWN, DOWN, FIRE);
        // Two DOWNs on the font screen pick the large size and return to the browser.
        assertEquals(Font.SIZE_LARGE, Fonts.font.getSize());
        assertSame(browser, DisplayHolder.current);
        menu(4, 7);
        Form form = (Form)shown(Form.class);
        ((TextField)form.get(0)).setString("100");
        command(AppContext.OK, form);
        assertEquals(100, SettingsForm.textReadSize);
        // write returns the file, so a real 4x4 PNG replaces the empty bytes and can be decoded
        // for the preview.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", write("p.png", new byte[0]));
        focus("p.png");
        menu(4, 5);
        assertNotNull(browser.picture);
        focus("a.txt");
        menu(4, 5);
        // Previewing a file that is not an image clears the picture.
        assertNull(browser.picture);
        keys(FIRE);
        assertTrue(DisplayHolder.current instanceof TextViewer);

        AppContext.saveSetting();
        AppContext.autotxt = Preferences.enabled = false;
        SettingsForm.textReadSize = 1;
        java.lang.reflect.Method read = AppContext.class.getDeclaredMethod("readSetting");
        read.setAccessible(true);
        // Clobbering the values and calling the private readSetting shows they come back from
        // storage and not from memory.
        read.invoke(null);
        assertTrue(AppContext.autotxt && Preferences.enabled && AppContext.byName);
        assertEquals(100, SettingsForm.textReadSize);
        assertEquals(Font.SIZE_LARGE, Fonts.font.getSize());
        // Statics are restored so later tests see the defaults.
        AppContext.byName = false;
        AppContext.autotxt = false;
        Fonts.font = Font.getDefaultFont();
        SettingsForm.textReadSize = 4096;
    }

    @Test
    public void colourScreenSavesWithLeftAndRestoresWithRight() throws Exception
    {
        menu(4, 1);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN);
        int text = BrowserView.text;
        keys(RIGHT);
        AppContext.show.keyRepeated(RIGHT);
        keys(LEFT);
        // After the keys the text colour sits 10 steps higher in its red byte, at 0x10000 per
        // step.
        assertEquals(text + 10 * 0x10000, BrowserView.text);
        keys(MENU);
        assertSame(browser, DisplayHolder.current);
        menu(4, 1);
        // Ending this round with BACK keeps the colour saved before and returns to the browser.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, BACK);
        assertEquals(text + 10 * 0x10000, BrowserView.text);
        assertSame(browser, DisplayHolder.current);
    }

    @Test
    public void multiSelectChoosesRowsAndLeaves() throws Exception
    {
        write("m/1", new byte[1]);
        write("m/2", new byte[1]);
        write("m/3", new byte[1]);
        browser.open("c/m/");
        menu(5, 6);
        // Multi-select starts with no rows chosen, which reads as null.
        assertNull(browser.selectedIndices());
        keys(DOWN, FIRE);
        assertArrayEquals(new int[] {1}, browser.selectedIndices());
        menu(5, 7);
        assertEquals(3, browser.selectedIndices().length);
        menu(5, 6);
        assertFalse(browser.multiSelect);
        menu(5, 7);
        // BACK leaves multi-select but stays in the folder.
        keys(BACK);
        assertFalse(browser.multiSelect);
        assertEquals("c/m/", browser.rootPath);
        browser.open("");
        // On the drive list the toggle has no effect.
        menu(5, 6);
        assertFalse(browser.multiSelect);
    }

    @Test
    public void splitCutsPartsAndJoinRebuildsUpToAMissingPart() throws Exception
    {
        byte data[] = new byte[2500];
        new java.util.Random(1).nextBytes(data);
        write("s/big.bin", data);
        browser.open("c/s/");
        focus("big.bin");
        menu(5, 0);
        // "1" gives 1024-byte parts: 1024 + 1024 + 452 = 2500.
        answer("1");
        assertEquals(1024, new File(card, "s/big.bin.part2").length());
        assertEquals(452, new File(card, "s/big.bin.part3").length());
        focus("big.bin.part1");
        // Joining from part1 rebuilds the file as big.bin.he.
        menu(5, 1);
        assertArrayEquals(data, Files.readAllBytes(new File(card, "s/big.bin.he").toPath()));
        new File(card, "s/big.bin.part2").delete();
        menu(5, 1);
        // With part2 gone the join stops there, leaving only part1's 1024 bytes.
        assertEquals(1024, new File(card, "s/big.bin.he").length());
        write("s/v.part1.rar", data);
        browser.open("c/s/");
        focus("v.part1.rar");
        // A name such as v.part1.rar is not joined.
        menu(5, 1);
        assertFalse(new File(card, "s/v.he").exists());
    }

    @Test
    public void compressZipsAFolderWithItsSubFolderOrTheChosenFiles() throws Exception
    {
        write("k/d/a.txt", "aaa".getBytes());
        write("k/d/e/b.txt", "bbb".getBytes());
        write("k/f.txt", "fff".getBytes());
        browser.open("c/k/");
        focus("d/");
        menu(5, 2);
        ZipFile zip = zipFile("k/dzip.zip");
        // Compressing a folder takes its subfolders too, with paths under the folder's name.
        assertEquals("bbb", new String(zip.getInputStream(zip.getEntry("d/e/b.txt")).readAllBytes()));
        assertNotNull(zip.getEntry("d/a.txt"));
        menu(5, 6);
        menu(5, 2);
        focus("f.txt");
        keys(FIRE);
        focus("d/");
        menu(5, 2);
        // In multi-select the chosen file is zipped, not the focused folder, and the zip is named
        // after it.
        assertEquals(1, zipFile("k/f.txtzip.zip").size());
        keys(FIRE);
        menu(5, 2);
        zip = zipFile("k/FilesZip.zip");
        // Both rows chosen: f.txt plus the two files under d.
        assertEquals(3, zip.size());
        assertEquals("fff", new String(zip.getInputStream(zip.getEntry("f.txt")).readAllBytes()));
    }

    @Test
    public void extractUnpacksArchivesGzAndEntriesOfAnOpenedArchive() throws Exception
    {
        write("x/x.zip", zipOf("in/one.txt", "one", "two.txt", "two"));
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gz);
        out.write("gz".getBytes());
        out.close();
        write("x/y.gz", gz.toByteArray());
        browser.open("c/x/");
        focus("y.gz");
        menu(5, 3);
        // A .gz unpacks beside itself without the extension.
        assertEquals("gz", read("x/y"));
        focus("x.zip");
        keys(FIRE);
        assertTrue(browser.inArchive);
        focus("two.txt");
        menu(5, 3);
        assertEquals("two", read("x/two.txt"));
        // Extracting one entry of an opened archive writes only that file, without its folder.
        assertFalse(new File(card, "x/in").exists());
        focus("in/one.txt");
        menu(5, 8);
        assertTrue(DisplayHolder.current instanceof TextViewer);
        // The first BACK leaves the reader, the second leaves the archive.
        keys(BACK, BACK);
        assertFalse(browser.inArchive);
        focus("x.zip");
        menu(5, 3);
        assertEquals("one", read("x/in/one.txt"));
    }

    @Test
    public void operationsCopyIntoMyzhaxianAndItem8OpensIt() throws Exception
    {
        write("o/doc.txt", "doc".getBytes());
        write("o/sub/in.txt", "in".getBytes());
        write("o/lib.jar", zipOf("A.class", "class", "t.txt", "t"));
        browser.open("c/o/");
        focus("doc.txt");
        menu(7, 4);
        // Copies go into a myzhaxian folder made inside the current folder.
        assertEquals("doc", read("o/myzhaxian/doc.txt"));
        focus("lib.jar");
        menu(7, 3);
        assertEquals("t", read("o/myzhaxian/t.txt"));
        // Copying out of a jar skips .class entries.
        assertFalse(new File(card, "o/myzhaxian/A.class").exists());
        menu(5, 6);
        focus("sub/");
        keys(FIRE);
        menu(7, 0);
        // A chosen folder is copied with its contents.
        assertEquals("in", read("o/myzhaxian/sub/in.txt"));
        menu(7, 8);
        // Item 8 opens that folder.
        assertEquals("c/o/myzhaxian/", browser.rootPath);
    }

    @Test
    public void recordStoresAreMadeShownAndDeleted() throws Exception
    {
        store("keep", "k");
        store("gone", "g");
        menu(6);
        PageList list = (PageList)DisplayHolder.current;
        // Two DOWNs in the store list's menu create a store from the prompt.
        keys(MENU, DOWN, DOWN, FIRE);
        answer("made");
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("made"));
        focus("gone");
        keys(FIRE);
        assertTrue(DisplayHolder.current instanceof TextViewer);
        keys(BACK);
        assertSame(list, DisplayHolder.current);
        // One DOWN deletes the focused store.
        keys(MENU, DOWN, FIRE);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("gone"));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("keep"));
        // Rows must match the stores left after the delete.
        assertEquals(RecordStore.listRecordStores().length, list.getModel().itemCount);
        keys(MENU, UP, FIRE);
        assertFalse(list.menuOpen);
        keys(BACK);
        assertSame(browser, DisplayHolder.current);
    }

    @Test
    public void storesExportToAZipAndImportBack() throws Exception
    {
        store("ex", "one", "two");
        write("r/data.bin", "file".getBytes());
        browser.open("c/r/");
        focus("data.bin");
        menu(6);
        focus("ex");
        keys(MENU, UP, UP, FIRE);
        assertSame(browser, DisplayHolder.current);
        // This export choice hands control back to the browser with its menu open, where the
        // target item is picked.
        assertTrue(browser.menuOpen);
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        // Named after the focused file plus "rms.zip", with one entry per record of "ex".
        ZipFile zip = zipFile("r/data.binrms.zip");
        assertEquals(2, zip.size());
        assertEquals("two", new String(zip.getInputStream(zip.getEntry("ex/2")).readAllBytes()));
        RecordStore.deleteRecordStore("ex");
        browser.open("c/r/");
        focus("data.binrms.zip");
        menu(6);
        // Importing the zip after deleting the store restores both records under their old ids.
        keys(MENU, UP, UP, UP, FIRE, DOWN, DOWN, FIRE);
        assertEquals("one", record("ex", 1));
        assertEquals("two", record("ex", 2));
        focus("data.binrms.zip");
        menu(6);
        focus("ex");
        // Import as item 1 makes a store named after the file with the whole file as record 1.
        keys(MENU, UP, UP, UP, FIRE, DOWN, FIRE);
        assertEquals(new File(card, "r/data.binrms.zip").length(), record("data.binrms.zip", 1).length());
        menu(6);
        // Import as item 0 appends the file to the chosen store "ex" as record 3.
        keys(MENU, UP, UP, UP, FIRE, FIRE);
        assertEquals(new File(card, "r/data.binrms.zip").length(), record("ex", 3).length());
        int stores = RecordStore.listRecordStores().length;
        ((FileMenu)browser.menu).storeList.addFile("file:///c/r/none", 1);
        // A missing file creates no store.
        assertEquals(stores, RecordStore.listRecordStores().length);
    }

    @Test
    public void toolsImportMakesRecordOneOfAStoreNamedAfterTheFile() throws Exception
    {
        String name = "a-file-name-longer-than-thirty-characters.txt";
        write("t/" + name, "data".getBytes());
        browser.open("c/t/");
        menu(5, 5);
        // The store name keeps the file name's first 30 characters.
        assertEquals("data", record(name.substring(0, 30), 1));
        assertSame(browser, DisplayHolder.current);
    }

    @Test
    public void readerPagesOnScrollsByItselfAndItsMenuWorks() throws Exception
    {
        StringBuffer text = new StringBuffer();
        // Each "line NN\n" is 8 bytes, so with a read size of 80 each part holds ten lines.
        for (int i = 10; i < 90; i++)
            text.append("line " + i + "\n");
        write("v/long.txt", text.toString().getBytes());
        browser.open("c/v/");
        focus("long.txt");
        SettingsForm.textReadSize = 80;
        menu(5, 8);
        TextViewer viewer = (TextViewer)DisplayHolder.current;
        assertEquals("line 10", viewer.lines.elementAt(0));
        for (int i = 0; i < 20 && viewer.lines.elementAt(0).equals("line 10"); i++)
            keys(DOWN);
        assertEquals("line 20", viewer.lines.elementAt(viewer.top));
        keys(MENU, DOWN, DOWN, FIRE);
        assertTrue(viewer.showSub);
        keys(FIRE, MENU);
        assertEquals(2, viewer.displayMode);
        // 1500 ms covers at least two 600 ms steps of the scrolling thread.
        Thread.sleep(1500);
        assertFalse("line 20".equals(viewer.lines.elementAt(viewer.top)));
        keys(MENU, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE, MENU);
        assertEquals(5, viewer.displayMode);
        Thread.sleep(700);
        Object shown = viewer.lines.elementAt(viewer.top);
        Thread.sleep(700);
        // With mode 5 the scrolling thread has ended, so the top line stays the same object.
        assertSame(shown, viewer.lines.elementAt(viewer.top));
        keys(MENU, DOWN, DOWN, DOWN, FIRE);
        assertTrue(Preferences.swapColors);
        keys(UP, UP, UP, FIRE);
        assertTrue(DisplayHolder.current instanceof ColorPickerScreen);
        keys(BACK, MENU, DOWN, FIRE);
        assertTrue(DisplayHolder.current instanceof FontScreen);
        keys(BACK);
        assertSame(viewer, DisplayHolder.current);
        keys(MENU, UP, FIRE);
        // The item just above the first, reached with UP, closes the menu and makes the canvas
        // full screen.
        assertFalse(viewer.menuOpen);
        assertTrue(AppContext.fullScreen);
        keys(BACK);
        assertSame(browser, DisplayHolder.current);
        // Restored for the other tests.
        Preferences.swapColors = false;
        SettingsForm.textReadSize = 4096;
    }

    static Object field(Object owner, String name) throws Exception
    {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // types into a field and lets the form tell its listener
    static void type(Form form, int item, String text) throws Exception
    {
        ((TextField)form.get(item)).setString(text);
        java.lang.reflect.Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
        fire.setAccessible(true);
        // setString does not notify the listener, so the Form's non-public fire method is invoked
        // as a user edit would.
        fire.invoke(form, form.get(item));
    }

    static String calc(Calculator calculator, String formula) throws Exception
    {
        type(calculator.mainForm, 0, formula);
        // The calculator puts its result in item 1.
        return ((TextField)calculator.mainForm.get(1)).getString();
    }

    @Test
    public void calculatorShowsTheValueAsTypedAndItsNumberSystems() throws Exception
    {
        menu(5, 4);
        shown("Ma\u0301y ti\u0301nh");
        Calculator calculator = new Calculator();
        assertEquals("7.0", calc(calculator, "1+2*3"));
        assertEquals("4.5", calc(calculator, "(1.5+3)*(4-3)"));
        // A number before a bracket multiplies.
        assertEquals("6.0", calc(calculator, "2(3)"));
        assertEquals("4.0", calc(calculator, "sqrt(16)"));
        // Unbalanced brackets give the error text.
        assertEquals("L\u00f4\u0303i", calc(calculator, "("));
        assertEquals("L\u00f4\u0303i", calc(calculator, "2("));
        assertEquals(calc(calculator, "sin(2)"), calc(calculator, "sin(1+1)"));
        ((ChoiceGroup)field(calculator, "angleChoice")).setSelectedIndex(0, true);
        command((Command)field(calculator, "startCommand"), calculator.mainForm);
        // With choice 0 applied, sin(90) is 1.0, so angles are taken in degrees.
        assertEquals("1.0", calc(calculator, "sin(90)"));
        assertEquals(calc(calculator, "sin(2)"), calc(calculator, "sin(1+1)"));

        calc(calculator, "200+55");
        // The number screen starts from the current result, 255.
        command((Command)field(calculator, "convertCommand"), calculator.mainForm);
        Form bases = (Form)shown("H\u00ea\u0323 th\u00f4\u0301ng s\u00f4\u0301");
        assertEquals("10: 255\n16: ff\n8: 377\n2: 11111111", ((StringItem)bases.get(1)).getText());
        type(bases, 0, "8");
        // Each edit recomputes the bases.
        assertEquals("10: 8\n16: 8\n8: 10\n2: 1000", ((StringItem)bases.get(1)).getText());
        command(AppContext.BACK, bases);
        shown("Ma\u0301y ti\u0301nh");
        command((Command)field(calculator, "exitCommand"), calculator.mainForm);
        // Exit returns the canvas to the display.
        assertSame(AppContext.show, shown(DisplayHolder.class));
    }
}
