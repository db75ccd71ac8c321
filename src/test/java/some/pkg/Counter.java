package some.pkg;

/** A Java bean of the tests: it counts its calls. */
public class Counter implements java.io.Serializable
{
    private int count;

    public int next()
    {
        return ++count;
    }
}
