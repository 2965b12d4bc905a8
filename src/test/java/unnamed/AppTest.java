package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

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
}
