/*
 * Stand-in for the JRun server's logger service, which is not here: it prints each message
 * to the standard output, after the server's name and the message's level.
 */
package jrunx.logger;

public class LoggerService implements LoggerServiceMBean
{
    private final String server;

    public LoggerService(String server)
    {
        this.server = server;
    }

    private void print(String level, String message)
    {
        System.out.println(server + " " + level + ": " + message);
    }

    public void logInfo(String message)
    {
        print("info", message);
    }

    public void logDebug(String message)
    {
        print("debug", message);
    }

    public void logError(String message, Throwable t)
    {
        print("error", message);
        if (t != null)
            t.printStackTrace(System.out);
    }

    public void logWarning(String message)
    {
        print("warning", message);
    }
}
