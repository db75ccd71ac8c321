/*
 * Stand-in for the JRun server's kernel, which is not here: the logger that JRunLogger uses, a
 * logger that prints; and the MBean server that JRunLoginCommand calls, the platform MBeanServer
 * with the stand-in security manager registered as DefaultDomain:service=JRunSecurityManager.
 */
package jrunx.kernel;

import javax.management.MBeanServer;

import jrunx.logger.LoggerService;
import jrunx.security.SecurityManager;

public class JRun
{
    public static Object logger = new LoggerService("JRun");

    public static MBeanServer server = SecurityManager.register("jrun", "DefaultDomain:service=JRunSecurityManager");
}
