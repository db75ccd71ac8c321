/*
 * Stand-in for the Iliad server's logger service interface, which is not here: the members
 * that IliadLogger calls.
 */
package iliadserver.logger;

public interface LoggerServiceMBean
{
    public void logInfo(String message);

    public void logDebug(String message);

    public void logError(String message, Throwable t);

    public void logWarning(String message);
}
