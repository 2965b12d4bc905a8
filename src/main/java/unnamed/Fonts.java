package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts
{
    // Set by the font screen and by the saved settings.
    public static Font font = Font.getDefaultFont();
}
