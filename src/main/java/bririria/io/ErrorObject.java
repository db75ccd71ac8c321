package bririria.io;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The ActionScript error object that a failed call answers: level "error", code
 * "SERVER.PROCESSING", the description, the details (the stack trace) and the type (the
 * exception's class).
 */
public class ErrorObject extends ASObject
{
    public ErrorObject(Throwable t)
    {
        this(t.getMessage(), t);
    }

    public ErrorObject(String description, Throwable t)
    {
        StringWriter details = new StringWriter();
        t.printStackTrace(new PrintWriter(details));
        put("level", "error");
        put("code", "SERVER.PROCESSING");
        put("description", description);
        put("details", details.toString());
        put("type", t.getClass().getName());
    }
}
