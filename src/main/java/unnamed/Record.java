package unnamed;

/**
 * A block of a file at base, with its table offset and entries.
 */
class Record
{
    int base;
    int tableOffset;
    int entries[];

    Record(int base, int size)
    {
        this.base = base;
    }
}
