/*
 * A three-row list that makes itself current when built. Fire sets the system font to the small,
 * medium or large size of the highlighted row, saves the settings and returns to back, as the back
 * key also does.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The font screen: fire sets the size of Fonts.font, saves it and returns to back.
 */
public final class FontScreen extends BrowserView
{
    private static final int SIZES[] = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    private Screen back;

    public FontScreen(Screen back)
    {
        super(new MenuModel("Ca\u0300i \u0111\u0103\u0323t ph\u00f4ng"), null);
        this.back = back;
        setItems(new String[] {"Nho\u0309", "V\u01b0\u0300a", "L\u01a1\u0301n"});
        DisplayHolder.current = this;
    }

    public final void select()
    {
        Fonts.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, SIZES[focusedIndex()]);
        chen.AppContext.saveSetting();
        DisplayHolder.current = back;
    }

    public final void keyPressed(int key)
    {
        if (key == -7)
            DisplayHolder.current = back;
        else
            super.keyPressed(key);
    }
}
