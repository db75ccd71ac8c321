/*
 * Checks which of DefaultLogger's four messages reach the console for a given level name. printed
 * swaps the standard streams for one buffer, logs one message at each level and restores the
 * streams. It then flattens the output so each assertion compares a single string.
 */
package bririria.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DefaultLoggerTest
{
    /** what the logger prints, out and err, of a message at each level */
    private static String printed(String level)
    {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // System.out was just replaced, so err shares the same buffer and errors land in order
        // with the rest.
        System.setErr(System.out);
        try
        {
            DefaultLogger logger = new DefaultLogger(level);
            logger.logError("error", new Exception("trace"));
            logger.logWarning("warning");
            logger.logInfo("info");
            logger.logDebug("debug");
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        // Stack frame lines are blanked and whitespace runs collapse, so an error with its trace
        // reads "error java.lang.Exception: trace".
        return printed.toString().replaceAll("(?m)^\\s+at .*$", "").replaceAll("\\s+", " ").trim();
    }

    @Test
    public void eachLevelPrintsItsMessagesAndThoseAbove()
    {
        assertEquals("", printed("none"));
        // A null or unrecognized level keeps only errors, and " Warn" is accepted with its space
        // and mixed case.
        assertEquals("error java.lang.Exception: trace", printed(null));
        assertEquals("error java.lang.Exception: trace", printed("x"));
        assertEquals("error java.lang.Exception: trace warning", printed(" Warn"));
        assertEquals("error java.lang.Exception: trace warning info debug", printed("DEBUG"));
    }
}
