/*
 * Authenticates a username and password by invoking "authenticateSecurityContext" on the
 * JRunSecurityManager MBean through the JRun kernel's server, JRun.server. A normal return means
 * success, and failures are thrown to the caller. The servlet, request and response arguments are
 * not used.
 */
package bririria.security;

import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jrunx.kernel.JRun;

public class JRunLoginCommand implements LoginCommand
{
    /** Creates a new instance of JRunLoginCommand */
    public JRunLoginCommand()
    {
    }
    
    public void localAuthentication(String username, String password, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)
    throws Exception
    {
        try
        {
            Object[] params = {username, password};
            // Both parameter types are given as java.lang.Object. They must match the operation's
            // declared signature for invoke to resolve it.
            String[] types = {Object.class.getName(), Object.class.getName()};
            ObjectName securityService = new ObjectName("DefaultDomain:service=JRunSecurityManager");
            JRun.server.invoke(securityService, "authenticateSecurityContext", params, types);
        }
        catch (Exception ex)
        {
            if (ex instanceof MBeanException)
            {
                // Rethrows the exception from inside the MBean rather than the MBeanException
                // wrapper, so callers see the authentication failure directly.
                throw ((MBeanException)ex).getTargetException();
            }
            else
                throw ex;
        }
    }
}
