package bririria.debug;

/**
 * The event of an error: what it concerns and its ID.
 */
public class DebugError extends DebugEvent
{
    public DebugError(String errorID)
    {
        this(null, errorID);
    }

    public DebugError(Object object)
    {
        this(object, null);
    }

    public DebugError(Object object, String errorID)
    {
        super("DebugError", object);
        put("id", errorID);
    }
}
