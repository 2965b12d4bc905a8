/*
 * Runs the file manager. startApp builds the display, canvas and browser once, then opens the
 * drive list, and the browser's menu calls the actions here. rename, create and askSplit set
 * asking and show a TextBox whose OK reaches commandAction. commandAction does the chosen
 * operation in the folder named by browser.rootPath and reopens that folder so the list shows the
 * change. readSetting runs before the browser is built so its colours and font apply. saveSetting
 * writes the same fields in the same order to record 1 of "setting", so the two methods must
 * change together.
 */
package chen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.BrowserView;
import unnamed.Context;
import unnamed.DisplayHolder;
import unnamed.FileIo;
import unnamed.FileMenu;
import unnamed.Fonts;
import unnamed.MenuModel;
import unnamed.Preferences;
import unnamed.SettingsForm;

/**
 * The file manager MIDlet: starts the browser on the list of drives, does the file actions that
 * ask for a name, and keeps the settings in the record store "setting".
 */
public final class AppContext extends MIDlet implements Context, CommandListener
{
    /**
     * Set in startApp; the copy and unpack workers reload it through MediaOpener.refresh when they
     * finish.
     */
    public static BrowserView browser;
    public static Display display;
    /**
     * The canvas that stays current: dialogs return to it and errors appear on it through
     * showMessage.
     */
    public static DisplayHolder show;
    /**
     * When set, fire on a .txt item opens it in a TextViewer (see BrowserView.select).
     */
    public static boolean autotxt;
    // list ordered by name, else in the card's order
    public static boolean byName;
    /**
     * Applied by toggleFullScreen; saveSetting does not write it.
     */
    public static boolean fullScreen;
    public static final Command OK = new Command("OK", Command.OK, 1);
    public static final Command BACK = new Command("Quay la\u0323i", Command.BACK, 1);
    // which question the TextBox answers: 0 rename, 1 new, 2 split
    private int asking;

    public final void startApp()
    {
        // startApp runs again when the MIDlet resumes after a pause; a non-null display shows
        // setup is done, so the existing screens are kept.
        if (display != null)
            return;
        display = Display.getDisplay(this);
        // Settings load before the browser exists, so the first listing already uses the saved
        // colours, font and sort order.
        readSetting();
        show = new DisplayHolder();
        browser = new BrowserView(new MenuModel("\u00d4\u0309"), this);
        browser.menu = new FileMenu(browser);
        // An empty path lists the drives instead of a folder.
        browser.open("");
        // The canvas paints whatever DisplayHolder.current is, so it is set before the canvas is
        // shown.
        DisplayHolder.current = browser;
        display.setCurrent(show);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
        // Settings are written on every exit, so changes made during the session persist.
        saveSetting();
        notifyDestroyed();
    }

    public static void ask(String title, String text, CommandListener listener)
    {
        // Answers are capped at 256 characters; OK and BACK both go to listener, which tells them
        // apart by the command.
        TextBox box = new TextBox(title, text, 256, TextField.ANY);
        box.addCommand(OK);
        box.addCommand(BACK);
        box.setCommandListener(listener);
        display.setCurrent(box);
    }

    private String focusedUrl()
    {
        return "file:///" + browser.rootPath + browser.itemName(browser.focusedIndex());
    }

    public final void rename()
    {
        asking = 0;
        // The box starts with the current name, so the user edits it rather than retyping it.
        ask("T\u00ean", browser.itemName(browser.focusedIndex()), this);
    }

    public final void create()
    {
        asking = 1;
        // A name ending in '/' makes a folder and any other name makes a file (see commandAction).
        ask("M\u01a1\u0301i", "", this);
    }

    // 分割：询问每段的大小（KB）
    public final void askSplit()
    {
        asking = 2;
        // The default answer 100 means parts of 102400 bytes.
        ask("Ph\u00e2n \u0111o\u1ea1n (KB)", "100", this);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        // The canvas comes back first, so BACK, an empty answer and an error all end on the
        // browser.
        display.setCurrent(show);
        String value = ((TextBox)screen).getString();
        // An empty answer changes nothing.
        if (command != OK || value.length() == 0)
            return;
        try
        {
            if (asking == 0)
                FileIo.openFile(focusedUrl()).rename(value);
            else if (asking == 1)
            {
                FileConnection fc = (FileConnection)Connector.open("file:///" + browser.rootPath + value);
                if (value.endsWith("/"))
                    fc.mkdir();
                else
                    fc.create();
                fc.close();
            }
            else if (Integer.parseInt(value) > 0)
                split(focusedUrl(), Integer.parseInt(value) * 1024);
            // Reloading the folder makes the renamed, new or split files appear in the list.
            browser.open(browser.rootPath);
        }
        catch (Exception e)
        {
            show.showMessage(e.toString());
        }
    }

    // 把文件切成 NAME.part1, NAME.part2 ...
    private static void split(String url, int size) throws Exception
    {
        FileConnection fc = FileIo.openFile(url);
        InputStream in = fc.openInputStream();
        long left = fc.fileSize();
        // Each part takes size bytes from the same input stream until the length is used up: a 250
        // KB file in 100 KB parts gives part1 and part2 of 100 KB and part3 of 50 KB.
        for (int part = 1; left > 0; part++)
        {
            OutputStream out = FileIo.openOutput(url + ".part" + part);
            FileIo.copy(in, out, size);
            out.close();
            left -= size;
        }
        in.close();
        fc.close();
    }

    public final boolean dodelete(int index)
    {
        try
        {
            // Deletes the item at index in the list, which need not be the focused one.
            FileIo.openFile("file:///" + browser.rootPath + browser.itemName(index)).delete();
            // true only when delete did not throw.
            return true;
        }
        catch (Exception e)
        {
            show.showMessage(e.toString());
            return false;
        }
    }

    public final void showInfo(Object item)
    {
        try
        {
            FileConnection fc = FileIo.openFile(focusedUrl());
            // A folder's size is taken with directorySize(true), which counts its subfolders too.
            show.showMessage(fc.getName() + "\n" + (fc.isDirectory() ? fc.directorySize(true) : fc.fileSize()) + " B\n" + new Date(fc.lastModified()));
            fc.close();
        }
        catch (Exception e)
        {
            show.showMessage(e.toString());
        }
    }

    public final void toggleByName()
    {
        // Only a folder listing is reloaded; an archive listing keeps its order.
        byName = !byName;
        if (!browser.inArchive)
            browser.open(browser.rootPath);
    }

    public final void toggleFullScreen()
    {
        fullScreen = !fullScreen;
        show.setFullScreenMode(fullScreen);
    }

    // 把选中的图片设为背景，不是图片时清除背景
    public final void setBackground()
    {
        // Clearing first means a file that is not a readable image leaves no background, not the
        // previous one.
        browser.picture = null;
        try
        {
            FileConnection fc = FileIo.openFile(focusedUrl());
            InputStream in = fc.openInputStream();
            browser.picture = Image.createImage(in);
            in.close();
            fc.close();
        }
        catch (Exception e)
        {
        }
    }

    public static void saveSetting()
    {
        try
        {
            // This field order is the record layout that readSetting reads back: four colours,
            // font size, four flags, then the text read size.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(BrowserView.background);
            out.writeInt(BrowserView.text);
            out.writeInt(BrowserView.box);
            out.writeInt(BrowserView.border);
            out.writeInt(Fonts.font.getSize());
            out.writeBoolean(autotxt);
            out.writeBoolean(byName);
            out.writeBoolean(Preferences.enabled);
            out.writeBoolean(Preferences.swapColors);
            out.writeInt(SettingsForm.textReadSize);
            byte data[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("setting", true);
            // The store holds one record, id 1: the first save adds it and later saves overwrite
            // it.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    private static void readSetting()
    {
        try
        {
            // With false and no saved settings, openRecordStore throws and the field defaults
            // stay.
            RecordStore store = RecordStore.openRecordStore("setting", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // The record bytes are already in the stream, so the store can close before parsing.
            store.closeRecordStore();
            BrowserView.background = in.readInt();
            BrowserView.text = in.readInt();
            BrowserView.box = in.readInt();
            BrowserView.border = in.readInt();
            // Only the size is saved; face and style are always system and plain.
            Fonts.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, in.readInt());
            autotxt = in.readBoolean();
            byName = in.readBoolean();
            Preferences.enabled = in.readBoolean();
            Preferences.swapColors = in.readBoolean();
            SettingsForm.textReadSize = in.readInt();
        }
        catch (Exception e)
        {
        }
    }
}
