/*
 * Drives a multi-level text menu over the file browser held in chen.AppContext. menuLevel picks
 * one row of labels, refreshLabels loads that row into the inherited menu fields, and handleAction
 * sends the highlighted index to a submenu or an action. The main level switches submenus through
 * performAction, the tools level runs executeCommand, and the other levels return to the main
 * level after an action. Compression runs on its own thread through run and collectFiles, while
 * joining parts and importing a record store happen on the calling thread.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.Deflater;

import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class FileMenu extends BaseMenu implements Runnable
{
    private BrowserView browser;
    private Context host;
    /**
     * Created on first use by the record-store import or by the main menu's store entry, then
     * reused.
     */
    public PageList storeList;
    /**
     * Set to the focused item's name when compression starts. It stays non-null while the
     * compression thread runs, which turns another compress request into a no-op, and run clears
     * it when it ends.
     */
    private String pendingPath;
    /**
     * One row per menuLevel, at index menuLevel minus 1. The empty entries at [1][2], [2][4] and
     * [2][6] are filled in by refreshLabels.
     */
    private String labels[][] = {
    		{ "Nh\u00e2\u0323p t\u01b0\u0300 t\u00ea\u0323p tin", "Nh\u1eadp t\u1eeb c\u00e1c t\u00ea\u0323p .rms", "Nh\u1eadp t\u1eeb c\u00e1c g\u00f3i", "Xu\u00e2\u0301t .rms", "Xu\u00e2\u0301t t\u01a1\u0301i t\u00ea\u0323p tin"}, 
    		{"T\u00ean", "Xoa\u0301", "", "Th\u00f4ng tin", "Thi\u00ea\u0301t l\u00e2\u0323p", "C\u00f4ng cu\u0323", "rms", "Thao ta\u0301c", "Thoa\u0301t"}, 
    		{"Ca\u0300i \u0111\u0103\u0323t loa\u0323i", "Ca\u0300i \u0111\u0103\u0323t ma\u0300u", "Ca\u0300i \u0111\u0103\u0323t ph\u00f4ng", "Ca\u0300i \u0111\u0103\u0323t ma\u0300n hi\u0300nh", "", "Ca\u0300i \u0111\u0103\u0323t ma\u0300n hi\u0300nh", "", "Ca\u0300i \u0111\u0103\u0323t h\u00ea\u0323 th\u00f4\u0301ng"}, 
    		{"Ph\u00e2n \u0111o\u1ea1n", "H\u01a1\u0323p nh\u00e2\u0301t", "Ne\u0301n", "Gia\u0309i ne\u0301n", "Ti\u0301nh toa\u0301n", "rms", "Nhi\u1ec1u l\u1ef1a ch\u1ecdn", "Cho\u0323n t\u00e2\u0301t ca\u0309", "Thay \u0111\u1ed5i t\u1eeb"},
    		{"decompile class", "Gia\u0309i ne\u0301n .png", "Crack", "Gia\u0309i ne\u0301n .txt", "H\u00f4\u0323p ch\u01b0\u0303", "Vu\u0300ng ch\u01b0\u0303", "\u0110\u1ed3ng th\u1eddi thay th\u1ebf", "Danh sa\u0301ch", "A\u0309nh"}
    		};

    // 获取多选项
    private static String[] selectedPaths()
    {
        // Returns null when the browser reports no selection; otherwise it returns item names in
        // the same order as the indices.
        int[] indices = chen.AppContext.browser.selectedIndices();
        if (indices == null) return null;
        String[] paths = new String[indices.length];
        for (int i = indices.length - 1; i >= 0; i--)
            paths[i] = chen.AppContext.browser.itemName(indices[i]);
        return paths;
    }

    // 执行当前命令
    private void executeCommand()
    {
        switch (selectedIndex)
        {
        // 0: 分割
        case 0:
            if (!chen.AppContext.browser.inArchive)
                ((chen.AppContext)browser.context).askSplit();
            break;

        // 1: 接合
        case 1:
            if (!chen.AppContext.browser.inArchive)
            {
                String name = chen.AppContext.browser.itemName(chen.AppContext.browser.focusedIndex());
                int partPos = name.toLowerCase().indexOf(".part");
                if (partPos > 0)
                {
                    // The numeric suffix after ".part" is the first part to read. A name with
                    // anything else after ".part" is not a part file, and nothing is joined.
                    int partNum;
                    try
                    {
                        partNum = Integer.parseInt(name.substring(partPos + 5, name.length()));
                    }
                    catch (NumberFormatException e)
                    {
                        break;
                    }
                    // Example: for video.mp4.part2 the suffix 2 is parsed, the output is
                    // video.mp4.he, and part2, part3 and so on are appended in order.
                    OutputStream out = FileIo.openOutput("file:///" + chen.AppContext.browser.rootPath + name.substring(0, partPos) + ".he");
                    byte buf[] = new byte[40960];
                    while (true)
                    {
                        // The join stops at the first number whose part cannot be opened, so a gap
                        // in the numbering drops every later part.
                        FileConnection fc = FileIo.openFile("file:///" + chen.AppContext.browser.rootPath + name.substring(0, partPos + 5) + (partNum++));    // 读取.part子文件
                        if (fc == null)
                            break;
                        try
                        {
                            int total = (int)fc.fileSize();
                            InputStream in = fc.openInputStream();
                            // Copies exactly fileSize() bytes. A read or write failure stops the
                            // whole join with a message, and whatever was written so far is still
                            // flushed and closed below.
                            while (total > 0)
                            {
                                int len = in.read(buf);
                                out.write(buf, 0, len);
                                total -= len;
                            }
                            in.close();
                            fc.close();
                        }
                        catch (Throwable t)
                        {
                            chen.AppContext.show.showMessage(fc.getName() + " " + t.toString());
                            break;
                        }
                    }
                    try
                    {
                        out.flush();
                        out.close();
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }
            break;

        // 2: 压缩
        case 2:
            if (!chen.AppContext.browser.inArchive)
                if (pendingPath == null)
                {
                    // In multi-select mode run ignores this name and uses the selection instead,
                    // but setting it still blocks a second start.
                    pendingPath = chen.AppContext.browser.itemName(chen.AppContext.browser.focusedIndex());
                    new Thread(this).start();
                }
            break;

        // 3: 解压
        case 3:
            if (!chen.AppContext.browser.inArchive)
            {
                int view = chen.AppContext.browser.focusedIndex();
                int type = chen.AppContext.browser.kindOf(view);
                String path = "file:///" + chen.AppContext.browser.rootPath + chen.AppContext.browser.itemName(view);
                // Outside an archive, the browser's kind code picks the opener thread: 9 and 12 go
                // to MediaOpener, 5 to DocumentOpener, and other kinds do nothing. Inside an
                // archive, listView extracts the focused entry, or each selected entry in
                // multi-select mode.
                switch (type)
                {
                case 9:
                case 12:
                    new Thread(new MediaOpener(path, null)).start();
                    break;

                case 5:
                    new Thread(new DocumentOpener(path, null)).start();
                    break;

                default:

                    break;
                }
            }
            else if (!chen.AppContext.browser.multiSelect)
            {
                chen.AppContext.browser.listView.extract(chen.AppContext.browser.itemName(chen.AppContext.browser.focusedIndex()));
                
            }
            else
            {
            	String[] paths = selectedPaths();
                if (paths != null) chen.AppContext.browser.listView.extract(paths);
            }
            break;

        // 4: 计算
        case 4:
            // Builds a fresh Calculator each time, so its stacks and angle mode start over.
            new ResultScreen(new Calculator().mainForm);
            break;

        // 5: 导入 rms
        case 5:
            // The store list is opened before the focused file is imported, and afterwards the
            // display is set back to the browser.
            if (storeList == null)
                storeList = new PageList(chen.AppContext.browser);
            storeList.open();
            {
                String recordName = chen.AppContext.browser.itemName(chen.AppContext.browser.focusedIndex());
                try
                {
                    byte buf[] = FileIo.readFile("file:///" + chen.AppContext.browser.rootPath + recordName, 0, 0);
                    if (buf != null)
                    {
                        // The record store is named after the file, cut to its first 30
                        // characters, and is created if it does not exist.
                        RecordStore store = RecordStore.openRecordStore(recordName.substring(0, Math.min(recordName.length(), 30)), true);
                        try
                        {
                            // Record IDs start at 1, so a next ID below 2 means no record was ever
                            // added. Otherwise record 1 is overwritten with the file's bytes.
                            if (store.getNextRecordID() < 2)
                                store.addRecord(buf, 0, buf.length);
                            else
                                store.setRecord(1, buf, 0, buf.length);
                        }
                        finally
                        {
                            // Closed in finally so a failed add or set does not leave the store
                            // open. Only RecordStoreException is caught and reported below.
                            store.closeRecordStore();
                        }
                    }
                }
                catch (RecordStoreException e)
                {
                    chen.AppContext.show.showMessage(recordName + " " + e.toString());
                }
                DisplayHolder.current = browser;
            }
            break;
        // 6: 多选
        case 6:
            // Calls goUp in multi-select mode; otherwise it calls startMultiSelect(false), while
            // case 7 passes true. Both cases do nothing under the two listed titles.
            if (chen.AppContext.browser.multiSelect)
                chen.AppContext.browser.goUp();
            else if (chen.AppContext.browser.title.equals("Menu ch\u00ednh") || chen.AppContext.browser.title.equals("\u00d4\u0309"))
            {
                break;
            }
            else
            {
                chen.AppContext.browser.startMultiSelect(false);
            }
            break;

        // 7: 全选
        case 7:
            if (chen.AppContext.browser.title.equals("Menu ch\u00ednh") || chen.AppContext.browser.title.equals("\u00d4\u0309"))
            {
                break;
            }
            else
            {
                chen.AppContext.browser.startMultiSelect(true);
            }
            break;

        // 8: 阅读
        case 8:
            if (!chen.AppContext.browser.inArchive)
            {
                String path = "file:///" + chen.AppContext.browser.rootPath + chen.AppContext.browser.itemName(chen.AppContext.browser.focusedIndex());
                TextViewer viewer = new TextViewer(path, chen.AppContext.browser, false);
                // Only the first SettingsForm.textReadSize bytes are loaded into the viewer;
                // entries inside an archive go through listView instead.
                viewer.load(FileIo.readFile(path, 0, SettingsForm.textReadSize), 0, 0);
                DisplayHolder.current = viewer;
            }
            else
            chen.AppContext.browser.listView.viewEntry(chen.AppContext.browser.itemName(chen.AppContext.browser.focusedIndex()));
            break;
        }
    }

    // 刷新菜单项标签
    public final void refreshLabels()
    {
        // The two toggle labels are rebuilt from their flags only when the settings row is shown,
        // which is how handleAction refreshes them after a toggle.
        if (menuLevel == 3)
        {
            labels[2][4] = (new StringBuffer()).append("S\u01b0\u0309a .txt").append(chen.AppContext.autotxt ? "Ha\u0303y" : "Kh\u00f4ng").toString();
            labels[2][6] = (new StringBuffer()).append("Long Liang").append(Preferences.enabled ? "Ha\u0303y" : "Kh\u00f4ng").toString();
        }
        labels[1][2] = chen.AppContext.browser.inArchive ? "D\u01b0\u0303 li\u00ea\u0323u" : "M\u01a1\u0301i";
        items = labels[menuLevel - 1];
        // The item width comes from the row's first label with "8. " appended, plus 3 pixels.
        itemWidth = Fonts.font.stringWidth((new StringBuffer()).append(labels[menuLevel - 1][0]).append("8. ").toString()) + 3;
        count = items.length;
        // Resets the cursor, so callers that want it elsewhere must set selectedIndex after this
        // call.
        selectedIndex = 0;
    }

    public FileMenu(BrowserView b)
    {
        host = b.context;
        browser = b;
        // Starts on the main row, labels[1].
        menuLevel = 2;
        refreshLabels();
    }

    // 文件操作
    private void performAction()
    {
        // Main-level actions. Cases 4, 5 and 7 only switch menuLevel and reload the labels;
        // because handleAction returns right after this call, the new level is kept instead of
        // being reset to 2.
        switch (selectedIndex)
        {
            case 0:
                ((chen.AppContext)browser.context).rename();
                break;
            case 1:
                // selectedItem - 1 is passed to both calls, so the item removed is the one the context
                // deleted.
                if (browser.context.dodelete(browser.selectedItem - 1))
                   browser.removeItem(browser.selectedItem - 1);
                break;
            case 2:
                browser.context.create();
                break;
            case 3:
                browser.context.showInfo(null);
                return;
            case 4:
                browser.dirty = false;
                menuLevel = 3;
                refreshLabels();
                return;
            case 5:
                browser.dirty = false;
                menuLevel = 4;
                refreshLabels();
                return;
            case 6:
                if (storeList == null)
                    storeList = new PageList(browser);
                storeList.open();
                break;
            case 7:
                browser.dirty = false;
                menuLevel = 5;
                refreshLabels();
                break;
            case 8:
                ((chen.AppContext)browser.context).destroyApp(false);
                break;
        }
    }

    public final void handleAction()
    {
        // Decides whether the menu goes back to the main level after the action; only the two
        // settings toggles clear it.
        boolean closeMenu = true;
        switch (menuLevel)
        {
        case 1:
            {
                // Level 1 imports: the first three entries add the focused file with its index as
                // the mode, and later entries add a zip named after the focused item with rms.zip
                // appended.
                if (selectedIndex < 3)
                    storeList.addFile("file:///" + chen.AppContext.browser.rootPath + browser.itemName(browser.focusedIndex()), selectedIndex);
                else
                    storeList.addZip("file:///" + chen.AppContext.browser.rootPath + browser.itemName(browser.focusedIndex()) + "rms.zip", selectedIndex);
            }
            break;
            
        case 2:// 主菜单选择
        	performAction();
        	// Returns before the reset at the end, so a submenu chosen in performAction stays
        	// open.
        	return;

        case 3:
            switch (selectedIndex)
            {
            case 0:
            	((chen.AppContext)host).toggleByName();
                break;
                
            case 1://设置菜单-设置皮肤
                DisplayHolder.current = new ColorPickerScreen(browser);
                break;
                
            case 2:
                DisplayHolder.current = new FontScreen(browser);
                break;
                
            case 3://设置菜单-设置屏幕
            	((chen.AppContext)host).toggleFullScreen();
            	break;
            	
            case 5:
            	((chen.AppContext)host).setBackground();
            	break;
            	
            case 7://设置菜单-系统设置
            	new SettingsForm();
                break;

            case 4://设置菜单-设置txt
                chen.AppContext.autotxt = !chen.AppContext.autotxt;
                refreshLabels();
                browser.dirty = false;
                // refreshLabels moved the cursor to 0, so it is put back on the toggled entry, and
                // the settings row stays open to show the new label.
                selectedIndex = 4;
            	break;
            	
            case 6://设置菜单-设置龙梁
                Preferences.enabled = !Preferences.enabled;
                refreshLabels();
                browser.dirty = false;
                selectedIndex = 6;
            	break;
            	
            default:
                break;
            }
            if (selectedIndex != 4 && selectedIndex != 6)
                closeMenu = true;
            else
                closeMenu = false;
            break;
            
         case 4:
         	executeCommand();
         	break;
         	
        case 5:
            {
                // Entry 8 opens the folder myzhaxian under the root path. The other entries start
                // a FileCopier thread with selectedIndex as its mode.
                if (selectedIndex == 8)
                {
                    new PathView((new StringBuffer()).append("file:///").append(chen.AppContext.browser.rootPath).append("myzhaxian").toString(), browser);
                }
                else if (!chen.AppContext.browser.multiSelect)
                {
                    String fileName = chen.AppContext.browser.itemName(chen.AppContext.browser.focusedIndex());
                    // A focused name ending in '/' is skipped.
                    if (!fileName.endsWith("/"))
                        new Thread(new FileCopier((new StringBuffer()).append("file:///").append(chen.AppContext.browser.rootPath).toString(), fileName, selectedIndex)).start();
                }
                else
                {
					String[] paths = selectedPaths();
                    if (paths != null)
                        new Thread(new FileCopier((new StringBuffer()).append("file:///").append(chen.AppContext.browser.rootPath).toString(), paths, selectedIndex)).start();
                }
                break;
            }

        // Any other level returns here with menuLevel unchanged.
        default:
            return;
        }
        if (closeMenu)
        {
            menuLevel = 2;
            refreshLabels();
        }
    }

    // 多线程处理压缩操作
    public final void run()
    {
        String rootUri = (new StringBuffer()).append("file:///").append(chen.AppContext.browser.rootPath).toString();
        // Length of "/" plus the root path, which FileConnection.getPath puts in front of paths
        // under the current folder. Stripping it gives entry names relative to that folder: with
        // root a/b/ and getPath /a/b/c/, the prefix is c/.
        int prefixLen = chen.AppContext.browser.rootPath.length() + 1;
        String sourcePaths[];
        if (!chen.AppContext.browser.multiSelect)
        {
            sourcePaths = (new String[] { pendingPath });
        }
        else
        {
            sourcePaths = selectedPaths();
            if (sourcePaths == null)
            {
            	// An empty selection still clears pendingPath and finishes the progress display,
            	// so the next compress request is accepted.
            	pendingPath = null;
                DisplayHolder.progress.finish();
                chen.AppContext.show.repaint();
                return;
            }
        }
        Vector fileList = new Vector();
        int totalSize = 0;
        boolean aborted = false;
        // First pass: open every source and add up the sizes before anything is written. A source
        // that cannot be opened, or a size error, aborts the whole run.
        for (int i = sourcePaths.length - 1; i >= 0; i--)
        {
            FileConnection fc = FileIo.openFile((new StringBuffer()).append(rootUri).append(sourcePaths[i]).toString());
            if (fc == null)
            {
                aborted = true;
                break;
            }
            if (fc.isDirectory())
            {
                // Directories are expanded recursively; their files join the same list and their
                // sizes the same total.
                totalSize += collectFiles(fc, fileList, (new StringBuffer()).append(rootUri).append(sourcePaths[i]).toString());
                continue;
            }
            try
            {
                // fileSize returns a long, which the compound assignment narrows to int.
                totalSize += fc.fileSize();
                fileList.addElement(fc);
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
                fileList.removeAllElements();
                aborted = true;
                break;
            }
        }

        // Nothing is written when the run aborted or when every file is empty.
        if (!aborted && totalSize > 0)
        {
            OutputStream outStream;
            EntryWriter archiver;
            // A single source names the archive after itself, minus any trailing '/', plus
            // zip.zip, so the folder photos/ gives photoszip.zip. Several sources write
            // FilesZip.zip in the current folder.
            if ((outStream = FileIo.openOutput((new StringBuffer()).append(rootUri).append(sourcePaths.length <= 1 ? (new StringBuffer()).append((sourcePaths[0].endsWith("/") ? sourcePaths[0].substring(0, sourcePaths[0].length() - 1) : sourcePaths[0])).append("zip.zip").toString() : "FilesZip.zip").toString())) == null)
            {
                fileList.removeAllElements();
            }
            else
            {
                // Entries are deflated at the best compression level, and the progress tracker is
                // sized by the total found in the first pass.
                archiver = new EntryWriter(new ZipOutput(outStream), 10240);
                archiver.setLevel(Deflater.BEST_COMPRESSION);
                archiver.setMethod(ZipOutput.DEFLATED);
                DisplayHolder.progress = new ProgressTracker(rootUri, totalSize, true);
                int fileCount = fileList.size();
                String entryName = null;
                byte buf[] = new byte[20480];
                InputStream inStream = null;
                try
                {
                    for (int i = 0; i < fileCount; i++)
                    {
                        FileConnection fc = (FileConnection)fileList.elementAt(i);
                        try
                        {
                            // From here on totalSize is reused to hold the bytes still to copy for
                            // the current file.
                            totalSize = (int)fc.fileSize();
                            entryName = (new StringBuffer()).append(fc.getPath().substring(prefixLen)).append(fc.getName()).toString();
                            DisplayHolder.progress.setFileSize(totalSize);
                            DisplayHolder.progress.setFileName(entryName);
                            inStream = fc.openInputStream();
                            archiver.putEntry(entryName);
                            int len;
                            // Copying stops at the recorded size even if the stream offers more,
                            // or earlier if read returns 0 or less.
                            while (totalSize > 0 && (len = inStream.read(buf)) > 0)
                            {
                                archiver.write(buf, 0, len);
                                totalSize -= len;
                                DisplayHolder.progress.setRemaining(totalSize);
                            }

                            inStream.close();
                            archiver.closeEntry();
                            fc.close();
                        }
                        catch (Throwable ex)
                        {
                            // A failure on one file is reported and its streams are closed, then
                            // the loop goes on with the next file.
                            chen.AppContext.show.showMessage((new StringBuffer()).append(entryName).append(ex.toString()).toString());
                            try
                            {
                                if (inStream != null)
                                    inStream.close();
                                fc.close();
                            }
                            catch (Exception exClose)
                            {
                            }
                        }
                    }

                }
                finally
                {
                    // Finishing and closing the archive run even if the loop throws, and errors
                    // raised here are ignored.
                    try
                    {
                        archiver.finish();
                        archiver.close();
                        outStream.close();
                    }
                    catch (Exception exFinalize)
                    {
                    }
                }
            }
        }
        // Cleared at the end of every run that gets this far, so compression can be requested
        // again.
        pendingPath = null;
        DisplayHolder.progress.finish();
        chen.AppContext.show.repaint();
    }

    // 递归收集目录下所有文件，返回总大小
    private int collectFiles(FileConnection dir, Vector files, String dirPath)
    {
        // Walks dir with list("*", true), which also returns hidden entries. Directory names in
        // that listing end with '/', so appending them to dirPath yields a URL for the recursive
        // call. Each file's connection stays open in files so run can read it later.
        int total = 0;
        try
        {
            for (Enumeration names = dir.list("*", true); names.hasMoreElements();)
            {
                String childPath = (new StringBuffer()).append(dirPath).append(names.nextElement()).toString();
                FileConnection fc = FileIo.openFile(childPath);
                if (fc.isDirectory())
                {
                    total += collectFiles(fc, files, childPath);
                    continue;
                }
                total += fc.fileSize();
                files.addElement(fc);
            }
            // dir is closed only after a complete listing. On an error the message is shown, the
            // partial total is returned, and files already added stay in the list.
            dir.close();

        }
        catch (Throwable ex)
        {
            chen.AppContext.show.showMessage((new StringBuffer()).append(dirPath).append(ex.toString()).toString());
        }
        return total;
    }
}
