/*
 * Stand-in for the JRun server's security manager, which is not here. It knows one user: the
 * one given to the JVM as the system properties <server>.user and <server>.password. It
 * refuses everything else by throwing.
 */
package jrunx.security;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.login.LoginException;

public class SecurityManager implements SecurityManagerMBean
{
    private final String server;

    public SecurityManager(String server)
    {
        this.server = server;
    }

    public void authenticateSecurityContext(Object user, Object password) throws LoginException
    {
        String knownUser = System.getProperty(server + ".user");
        String knownPassword = System.getProperty(server + ".password");
        if (knownUser == null || knownPassword == null || !knownUser.equals(user) || !knownPassword.equals(password))
            throw new LoginException("login refused for " + user);
    }

    /**
     * @return the platform MBeanServer, with a security manager of that server registered
     *         under that ObjectName
     */
    public static MBeanServer register(String server, String objectName)
    {
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        try
        {
            mbeanServer.registerMBean(new SecurityManager(server), new ObjectName(objectName));
        }
        catch (InstanceAlreadyExistsException e)
        {
            // registered by an earlier class loader
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        return mbeanServer;
    }
}
