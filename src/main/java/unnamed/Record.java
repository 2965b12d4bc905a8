package unnamed;

/**
 * A block of a file at base, size bytes long, with its table offset and entries.
 */
class Record
{
    int base;
    int size;
    int tableOffset;
    int entries[];

    Record(int base, int size)
    {
        this.base = base;
        this.size = size;
    }
}
