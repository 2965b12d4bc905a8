/*
 * Edits four shared 24-bit RGB colors (background, text, box and border) one byte at a time, and
 * shows each byte's value as a menu label. The constructor copies the four colors into backups and
 * makes itself the current display. Key input then steps the selected byte through adjustColor, by
 * 1 from increaseColor or decreaseColor and by 10 on key repeat. Key -6 keeps the edits, saves the
 * settings and returns to the screen given at construction; key -7 restores the backups first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorPickerScreen extends BrowserView {
    /**
     * Copies taken at construction so that key -7 can undo every change made on this screen.
     */
    private int backupBackground;
    private int backupText;
    private int backupBox;
    private int backupBorder;
    /**
     * Signed amount adjustColor adds to the selected byte: plus or minus 1 from
     * increaseColor/decreaseColor, plus or minus 10 from keyRepeated.
     */
    private int step;
    private Screen returnScreen;
    
    public ColorPickerScreen(Screen screen) {
        super(new MenuModel("Ca\u0300i \u0111\u0103\u0323t ma\u0300u"), null);
        this.returnScreen = screen;
        this.backupBackground = background;
        this.backupText = text;
        this.backupBox = box;
        this.backupBorder = border;
        this.selectedRow = 2;
        this.firstRow = 1;
        this.selectedItem = 1;
        DisplayHolder.current = this;
        buildLabels();
    }
    
    public final void adjustColor() {
        // shift the step onto the red, green or blue byte of the selected color
        switch(selectedItem) {
            // For selectedItem 2, 3 and 4 the shift is 16, 8 and 0, meaning red, green and blue;
            // each later group subtracts from a base 32 higher so the same three shifts come out.
            // The mask wraps the sum into 24 bits. For example, background 0x000010 with red
            // stepped by -1 gives 0x10 - 0x10000, which masks to 0xFF0010, so red becomes 255. A
            // selectedItem outside these cases leaves every color unchanged.
            case 2:
            case 3:
            case 4:
                background = (background + (step << 32 - (selectedItem << 3))) & 0x00FFFFFF;
                break;
            case 6:
            case 7:
            case 8:
                text = (text + (step << 64 - (selectedItem << 3))) & 0x00FFFFFF;
                break;
            case 10:
            case 11:
            case 12:
                box = (box + (step << 96 - (selectedItem << 3))) & 0x00FFFFFF;
                break;
            case 14:
            case 15:
            case 16:
                border = (border + (step << 128 - (selectedItem << 3))) & 0x00FFFFFF;
                break;
        }
    }
    
    public final void keyPressed(int key) {
        if (key == -6) {
            // save
            DisplayHolder.current = returnScreen;
            // The backups are not restored here, so the edited colors stay in effect and are what
            // gets saved.
            chen.AppContext.saveSetting();
            chen.AppContext.show.repaint();
        } else if (key == -7) {
            // cancel: restore the previous colors
            background = backupBackground;
            text = backupText;
            box = backupBox;
            border = backupBorder;
            DisplayHolder.current = returnScreen;
            chen.AppContext.show.repaint();
        } else {
            // Any other key goes to the parent view's handling.
            super.keyPressed(key);
        }
    }
    
    public final void keyRepeated(int key) {
        // holding a key changes the value in steps of 10
        if (key == -4) {
            step = 10;
        } else if (key == -3) {
            step = -10;
        } else {
            // Other repeated keys change nothing and skip the repaint.
            return;
        }
        adjustColor();
        chen.AppContext.show.repaint();
    }
    
    /**
     * Selecting an item does nothing on this screen.
     */
    public final void select() {
    }
    
    final void increaseColor() {
        step = 1;
        adjustColor();
    }
    
    final void decreaseColor() {
        step = -1;
        adjustColor();
    }
    
    public final void buildLabels() {
        MenuModel model = this.getModel();
        // Headers sit at indices 0, 4, 8 and 12, each followed by that color's red, green and blue
        // values. The >> 16 gives red without a mask because the color has no bits above 24, which
        // adjustColor's mask keeps true.
        String[] labels = new String[] {
                "Ma\u0300u n\u00ea\u0300n", 
                "\u0110o\u0309" + (background >> 16), 
                "Xanh la\u0301 c\u00e2y" + (background >> 8 & 0xFF),
                "Xanh da tr\u01a1\u0300i" + (background & 0xFF),
                "Ma\u0300u ch\u01b0\u0303", 
                "\u0110o\u0309" + (text >> 16), 
                "Xanh la\u0301 c\u00e2y" + (text >> 8 & 0xFF),
                "Xanh da tr\u01a1\u0300i" + (text & 0xFF),
                "Ma\u0300u h\u00f4\u0323p", 
                "\u0110o\u0309" + (box >> 16), 
                "Xanh la\u0301 c\u00e2y" + (box >> 8 & 0xFF),
                "Xanh da tr\u01a1\u0300i" + (box & 0xFF),
                "Ma\u0300u vi\u00ea\u0300n", 
                "\u0110o\u0309" + (border >> 16), 
                "Xanh la\u0301 c\u00e2y" + (border >> 8 & 0xFF),
                "Xanh da tr\u01a1\u0300i" + (border & 0xFF)
        };
        model.items = labels;
        model.itemCount = labels.length;
        super.buildLabels();
        // Drawn after the parent has rendered the labels, at the left edge with its bottom at
        // labelY.
        graphics.drawString("L\u01b0u", 0, labelY, Graphics.LEFT | Graphics.BOTTOM);
    }
}
