/*
 * Implements Logger by casting the Iliad kernel's logger to LoggerServiceMBean and forwarding each
 * call to it. logInfo gets the logger from Main.getLogger(), and the other methods read the
 * Main.logger field directly.
 */
package bririria.log;

import iliadserver.kernel.Main;
import iliadserver.logger.LoggerServiceMBean;

public class IliadLogger implements Logger
{
    public void logInfo(String message)
    {
        LoggerServiceMBean logger = (LoggerServiceMBean) Main.getLogger();
        
        logger.logInfo(message);
    }
    
    public void logDebug(String message)
    {
        LoggerServiceMBean logger = (LoggerServiceMBean) Main.logger;
        
        logger.logDebug(message);
    }
    
    public void logError(String message, Throwable t)
    {
        LoggerServiceMBean logger = (LoggerServiceMBean) Main.logger;
        
        // The Throwable is passed through unchanged so the service can record it along with the
        // message.
        logger.logError(message, t);
    }
    
    public void logWarning(String message)
    {
        LoggerServiceMBean logger = (LoggerServiceMBean) Main.logger;
        
        logger.logWarning(message);
    }
}
