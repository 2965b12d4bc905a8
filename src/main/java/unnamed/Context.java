package unnamed;

/**
 * What the file browser asks of its owner: the actions on the focused item.
 */
public interface Context
{
    boolean dodelete(int index);

    void create();

    void showInfo(Object item);
}
