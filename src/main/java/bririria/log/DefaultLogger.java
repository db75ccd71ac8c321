/*
 * Implements Logger by printing to standard output, with errors going to standard error, filtered
 * by a level fixed in the constructor. Levels rank none (-1) < error (0) < warning (1) < info (2)
 * < debug (3). Each method prints only when the configured level is at least its own.
 */
package bririria.log;

/**
 * Default logger class.
 */
public class DefaultLogger implements Logger
{
    /**
     * These are instance constants rather than static ones, so they can only be read from a
     * DefaultLogger instance.
     */
    public final int LOG_LEVEL_ERROR = 0;

    public final int LOG_LEVEL_WARNING = 1;

    public final int LOG_LEVEL_INFO = 2;

    public final int LOG_LEVEL_DEBUG = 3;

    public final int LOG_LEVEL_NONE = -1;

    private int LOG_LEVEL;

    public DefaultLogger(String level)
    {
        // Error is the default when level is null, blank, or starts with a letter that no case
        // matches.
        int lvl = LOG_LEVEL_ERROR;

        if (level != null)
        {
            level = level.trim().toLowerCase();

            if (level.length() > 0)
            {
                // Only the first character decides. For example, "  Debug " trims and lowercases
                // to "debug", 'd' gives 3, and "verbose" matches no case and stays 0.
                switch (level.charAt(0))
                {
                    case 'e':
                        lvl = LOG_LEVEL_ERROR;
                        break;
                    case 'w':
                        lvl = LOG_LEVEL_WARNING;
                        break;
                    case 'i':
                        lvl = LOG_LEVEL_INFO;
                        break;
                    case 'd':
                        lvl = LOG_LEVEL_DEBUG;
                        break;
                    case 'n':
                        lvl = LOG_LEVEL_NONE;
                        break;
                }
            }
        }

        LOG_LEVEL = lvl;
    }

    public void logInfo(String message)
    {
        if (LOG_LEVEL >= LOG_LEVEL_INFO)
        {
            System.out.println(message);
        }
    }

    public void logWarning(String message)
    {
        if (LOG_LEVEL >= LOG_LEVEL_WARNING)
        {
            System.out.println(message);
        }
    }

    public void logDebug(String message)
    {
        if (LOG_LEVEL >= LOG_LEVEL_DEBUG)
        {
            System.out.println(message);
        }
    }

    public void logError(String message, Throwable t)
    {
        // This is false only at LOG_LEVEL_NONE (-1), so at every other level errors are printed.
        if (LOG_LEVEL >= LOG_LEVEL_ERROR)
        {
            System.err.println(message);
            // t must not be null here, or this line throws NullPointerException.
            t.printStackTrace();
        }
    }
}
