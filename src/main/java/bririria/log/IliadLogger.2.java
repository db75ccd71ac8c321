package bririria.log;

import iliadserver.kernel.Main;
import iliadserver.logger.LoggerServiceMBean;

/**
 * Every method casts the kernel logger to LoggerServiceMBean. A logger of any other type fails
 * with ClassCastException.
 */
public class IliadLogger implements Logger {

    public void logInfo(String message) {
        ((LoggerServiceMBean)Main.getLogger()).logInfo(message);
    }

    public void logDebug(String message) {
        ((LoggerServiceMBean)Main.logger).logDebug(message);
    }

    public void logError(String message, Throwable t) {
        ((LoggerServiceMBean)Main.logger).logError(message, t);
    }

    public void logWarning(String message) {
        ((LoggerServiceMBean)Main.logger).logWarning(message);
    }

}
