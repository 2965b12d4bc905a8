package unnamed;

/**
 * Stack of doubles for the calculator. pop and peek on an empty stack give 0, so an unbalanced
 * formula ends with leftovers instead of an exception.
 */
final class DoubleStack
{
    private double values[] = new double[16];
    private int size;

    void push(double value)
    {
        if (size == values.length)
        {
            double grown[] = new double[size * 2];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
    }

    double pop()
    {
        return size == 0 ? 0.0D : values[--size];
    }

    double peek()
    {
        return size == 0 ? 0.0D : values[size - 1];
    }

    boolean isEmpty()
    {
        return size == 0;
    }
}
