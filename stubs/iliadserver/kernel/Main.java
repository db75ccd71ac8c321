/*
 * Stand-in for the Iliad server's kernel, which is not here: the logger that IliadLogger uses,
 * a logger that prints; and the MBean server that IliadLoginCommand calls, the platform
 * MBeanServer with the stand-in security manager (the JRun stand-in's, knowing the iliad.user)
 * registered as DefaultDomain:service=IliadSecurityManager.
 */
package iliadserver.kernel;

import iliadserver.logger.LoggerService;

import javax.management.MBeanServer;

import jrunx.security.SecurityManager;

public class Main
{
    public static Object logger = new LoggerService();

    public static MBeanServer jmxServer = SecurityManager.register("iliad", "DefaultDomain:service=IliadSecurityManager");

    public static Object getLogger()
    {
        return logger;
    }
}
