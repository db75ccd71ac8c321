/*
 * Stand-in for the JRun server's kernel, which is not here: the logger and the MBean server
 * that JRunLogger and JRunLoginCommand use.
 */
package jrunx.kernel;

import javax.management.MBeanServer;

public class JRun
{
    public static Object logger;

    public static MBeanServer server;
}
