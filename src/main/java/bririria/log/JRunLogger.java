/*
 * Implements Logger by casting the JRun kernel's logger field, JRun.logger, to LoggerServiceMBean
 * on every call. Each method forwards to the service method with the same name, and errors pass
 * along their Throwable.
 */
package bririria.log;

import jrunx.kernel.JRun;
import jrunx.logger.LoggerServiceMBean;

public class JRunLogger implements Logger
{
    public void logInfo(String message)
    {
        // If JRun.logger does not implement this MBean interface, the cast throws
        // ClassCastException.
        LoggerServiceMBean logger = (LoggerServiceMBean) JRun.logger;
        
        logger.logInfo(message);
    }
    
    public void logDebug(String message)
    {
        LoggerServiceMBean logger = (LoggerServiceMBean) JRun.logger;
        
        logger.logDebug(message);
    }
    
    public void logError(String message, Throwable t)
    {
        LoggerServiceMBean logger = (LoggerServiceMBean) JRun.logger;
        
        logger.logError(message, t);
    }
    
    public void logWarning(String message)
    {
        LoggerServiceMBean logger = (LoggerServiceMBean) JRun.logger;
        
        logger.logWarning(message);
    }
}
