/*
 * Stand-in for ColdFusion's logger, which is not here: a log4j logger, got by name, whose
 * messages reach log4j's appenders.
 */
package coldfusion.log;

import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerFactory;

public class Logger extends org.apache.log4j.Logger
{
    private static final LoggerFactory FACTORY = new LoggerFactory()
    {
        public org.apache.log4j.Logger makeNewLoggerInstance(String name)
        {
            return new Logger(name);
        }
    };

    protected Logger(String name)
    {
        super(name);
    }

    public static Logger getLogger(String name)
    {
        return (Logger) LogManager.getLogger(name, FACTORY);
    }
}
