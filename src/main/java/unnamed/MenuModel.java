/*
 * Holds a menu's title, its item texts and how many items there are.
 */
package unnamed;

public final class MenuModel
{
    String title;
    String items[] = new String[0];
    int itemCount;

    public MenuModel(String title)
    {
        this.title = title;
    }
}
