/*
 * Writes a Throwable as an ErrorObject using DataOutput.writeASObject. When it is a
 * ServletException, the ErrorObject built from its root cause is nested under the key "rootcause".
 */
package bririria.io;

import java.io.IOException;

import javax.servlet.ServletException;

public class ThrowableSerializer {
    public ThrowableSerializer() {
    }

    public static void writeObject(DataOutput out, Object obj)
            throws IOException {
        // Callers must pass a Throwable, or this cast throws ClassCastException.
        Throwable e = (Throwable) obj;
        ErrorObject mapOut = getExceptionInfo(e);

        if (e instanceof ServletException) {
            Throwable rootCause = ((ServletException) e).getRootCause();
            mapOut.put("rootcause", getExceptionInfo(rootCause));
        }

        out.writeASObject(mapOut);
    }

    private static ErrorObject getExceptionInfo(Throwable t) {
        return new ErrorObject(t);
    }
}
