package bririria.log;

/**
 * An interface describing operations a logger should provide for the Flash Gateway.
 * The Flash Gateway will call methods from this interface to report various messages.
 */
public interface Logger
{
    public void logInfo(String message);
    
    public void logDebug(String message);
    
    public void logError(String message, Throwable t);
    
    public void logWarning(String message);
}
