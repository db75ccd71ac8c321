/*
 * Stand-in for the Iliad server's logger service, which is not here: it prints as the JRun
 * stand-in does.
 */
package iliadserver.logger;

public class LoggerService extends jrunx.logger.LoggerService implements LoggerServiceMBean
{
    public LoggerService()
    {
        super("Iliad");
    }
}
