/*
 * Implements Logger by forwarding each message to the ColdFusion logger named "coldfusion.flash".
 * The logger is looked up again on every call rather than kept in a field.
 */
package bririria.log;

public class ColdFusionLogger implements Logger
{
    public void logInfo(String message)
    {
        coldfusion.log.Logger logger = coldfusion.log.Logger.getLogger("coldfusion.flash");
        
        logger.info(message);
    }
    
    public void logDebug(String message)
    {
        coldfusion.log.Logger logger = coldfusion.log.Logger.getLogger("coldfusion.flash");
        
        logger.debug(message);
    }
    
    public void logError(String message, Throwable t)
    {
        coldfusion.log.Logger logger = coldfusion.log.Logger.getLogger("coldfusion.flash");
        
        // Only the message text is forwarded, and t is not passed to the ColdFusion logger.
        logger.error(message);
    }
    
    public void logWarning(String message)
    {
        coldfusion.log.Logger logger = coldfusion.log.Logger.getLogger("coldfusion.flash");
        
        logger.warn(message);
    }
}
