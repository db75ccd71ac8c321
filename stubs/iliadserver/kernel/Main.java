/*
 * Stand-in for the Iliad server's kernel, which is not here: the logger and the MBean server
 * that IliadLogger and IliadLoginCommand use.
 */
package iliadserver.kernel;

import javax.management.MBeanServer;

public class Main
{
    public static Object logger;

    public static MBeanServer jmxServer;

    public static Object getLogger()
    {
        return logger;
    }
}
