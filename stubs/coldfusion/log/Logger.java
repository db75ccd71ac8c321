/*
 * Stand-in for ColdFusion's logger, which is not here: a log4j logger, got by name, that hands
 * its messages to log4j's logger of that name, so they reach the appenders that log4j's
 * configuration gives it.
 */
package coldfusion.log;

public class Logger extends org.apache.log4j.Logger
{
    private final org.apache.log4j.Logger target;

    private Logger(String name)
    {
        super(name);
        target = org.apache.log4j.Logger.getLogger(name);
    }

    public static Logger getLogger(String name)
    {
        return new Logger(name);
    }

    public void debug(Object message)
    {
        target.debug(message);
    }

    public void info(Object message)
    {
        target.info(message);
    }

    public void warn(Object message)
    {
        target.warn(message);
    }

    public void error(Object message)
    {
        target.error(message);
    }
}
