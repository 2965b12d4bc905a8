package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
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
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7;
    static File card;
    static BrowserView browser;

    @BeforeClass
    public static void boot() throws Exception
    {
        File home = Files.createTempDirectory("home").toFile();
        card = new File(home, ".microemulator/filesystem/c");
        card.mkdirs();
        System.setProperty("user.home", home.getPath());
        org.microemu.app.Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--rms", "memory", "--appclassloader", "system", "chen.AppContext"});
        browser = AppContext.browser;
    }

    @Before
    public void inFolder()
    {
        DisplayHolder.current = browser;
        browser.active = false;
        browser.open("c/");
    }

    static void keys(int... codes)
    {
        for (int i = 0; i < codes.length; i++)
            AppContext.show.keyPressed(codes[i]);
    }

    // waits until the display shows a type (setCurrent takes effect on the emulator's thread)
    static Displayable shown(Class type) throws Exception
    {
        for (int i = 0; i < 100 && !type.isInstance(AppContext.display.getCurrent()); i++)
            Thread.sleep(20);
        return AppContext.display.getCurrent();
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
        command(AppContext.OK, box);
    }

    // opens the FileMenu and picks the item at each level of the path
    static void menu(int... path)
    {
        keys(MENU);
        for (int i = 0; i < path.length; i++)
        {
            for (int j = 0; j < path[i]; j++)
                keys(DOWN);
            keys(FIRE);
        }
    }

    static void focus(String name)
    {
        for (int i = 0; i < 50 && !name.equals(browser.itemName(browser.focusedIndex())); i++)
            keys(DOWN);
        assertEquals(name, browser.itemName(browser.focusedIndex()));
    }

    static File write(String name, byte data[]) throws Exception
    {
        File file = new File(card, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        browser.open(browser.rootPath);
        return file;
    }

    @Test
    public void startsOnTheDrivesAndBrowses() throws Exception
    {
        write("dir/inner.txt", "x".getBytes());
        browser.open("");
        assertEquals("\u00d4\u0309", browser.title);
        focus("c/");
        keys(FIRE);
        assertEquals("c/", browser.rootPath);
        focus("dir/");
        keys(FIRE);
        assertEquals("c/dir/", browser.rootPath);
        assertEquals("inner.txt", browser.itemName(0));
        keys(BACK, BACK);
        assertEquals("", browser.rootPath);
        keys(MENU);
        assertTrue(browser.active);
        assertEquals("T\u00ean", browser.screen.items[0]);
        browser.buildLabels();
    }

    @Test
    public void mainMenuRenamesCreatesAndDeletesOnTheCard() throws Exception
    {
        write("old.txt", "abc".getBytes());
        focus("old.txt");
        menu(0);
        answer("new.txt");
        assertTrue(new File(card, "new.txt").isFile());
        assertFalse(new File(card, "old.txt").exists());
        menu(2);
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
        assertEquals(files, card.list().length);
        assertTrue(new File(card, "new.txt").isFile());
        focus("new.txt");
        menu(1);
        assertFalse(new File(card, "new.txt").exists());
        assertFalse(browser.active);
        for (int i = 0; i < files - 1; i++)
            assertFalse("new.txt".equals(browser.itemName(i)));
    }

    @Test
    public void settingsChangeAndAreReadBackAtStart() throws Exception
    {
        write("b.txt", "b".getBytes());
        write("a.txt", "a".getBytes());
        menu(4, 0);
        for (int i = 1; i < card.list().length; i++)
            assertTrue(browser.itemName(i - 1).compareTo(browser.itemName(i)) < 0);
        menu(4, 4);
        assertTrue(browser.active);
        assertTrue(AppContext.autotxt);
        assertEquals("S\u01b0\u0309a .txtHa\u0303y", browser.screen.items[4]);
        keys(DOWN, DOWN, FIRE, MENU);
        assertTrue(Preferences.enabled);
        menu(4, 3);
        assertTrue(AppContext.fullScreen);
        menu(4, 2);
        keys(DOWN, DOWN, FIRE);
        assertEquals(Font.SIZE_LARGE, Fonts.font.getSize());
        assertSame(browser, DisplayHolder.current);
        menu(4, 7);
        Form form = (Form)shown(Form.class);
        ((TextField)form.get(0)).setString("100");
        command(AppContext.OK, form);
        assertEquals(100, SettingsForm.textReadSize);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", write("p.png", new byte[0]));
        focus("p.png");
        menu(4, 5);
        assertNotNull(browser.picture);
        focus("a.txt");
        menu(4, 5);
        assertNull(browser.picture);
        keys(FIRE);
        assertTrue(DisplayHolder.current instanceof TextViewer);

        AppContext.saveSetting();
        AppContext.autotxt = Preferences.enabled = false;
        SettingsForm.textReadSize = 1;
        java.lang.reflect.Method read = AppContext.class.getDeclaredMethod("readSetting");
        read.setAccessible(true);
        read.invoke(null);
        assertTrue(AppContext.autotxt && Preferences.enabled && AppContext.byName);
        assertEquals(100, SettingsForm.textReadSize);
        assertEquals(Font.SIZE_LARGE, Fonts.font.getSize());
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
        assertEquals(text + 10 * 0x10000, BrowserView.text);
        keys(MENU);
        assertSame(browser, DisplayHolder.current);
        menu(4, 1);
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
        assertNull(browser.selectedIndices());
        keys(DOWN, FIRE);
        assertArrayEquals(new int[] {1}, browser.selectedIndices());
        menu(5, 7);
        assertEquals(3, browser.selectedIndices().length);
        menu(5, 6);
        assertFalse(browser.multiSelect);
        menu(5, 7);
        keys(BACK);
        assertFalse(browser.multiSelect);
        assertEquals("c/m/", browser.rootPath);
        browser.open("");
        menu(5, 6);
        assertFalse(browser.multiSelect);
    }
}
