package unnamed;

public final class Preferences
{
    // "Long Liang" toggle of the settings menu.
    public static boolean enabled;
    // Swaps the reader's background and text colours.
    public static boolean swapColors;
}
