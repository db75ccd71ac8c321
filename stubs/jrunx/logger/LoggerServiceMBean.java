/*
 * Stand-in for the JRun server's logger service interface, which is not here: the members
 * that JRunLogger calls.
 */
package jrunx.logger;

public interface LoggerServiceMBean
{
    public void logInfo(String message);

    public void logDebug(String message);

    public void logError(String message, Throwable t);

    public void logWarning(String message);
}
