/*
 * Authenticates a username and password by invoking the operation "authenticateSecurityContext" on
 * the IliadSecurityManager MBean through Main.jmxServer. A normal return means the credentials
 * were accepted, and any failure reaches the caller as an exception. The servlet, request and
 * response arguments are not used.
 */
package bririria.security;

import iliadserver.kernel.Main;

import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IliadLoginCommand implements LoginCommand
{
    /** Creates a new instance of IliadLoginCommand */
    public IliadLoginCommand()
    {
    }
    
    public void localAuthentication(String username, String password, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)
    throws Exception
    {
        try
        {
            Object[] params = {username, password};
            // The JMX signature lists both parameters as java.lang.Object. It must match the
            // operation's declared parameter types, or invoke cannot find it.
            String[] types = {Object.class.getName(), Object.class.getName()};
            ObjectName securityService = new ObjectName("DefaultDomain:service=IliadSecurityManager");
            Main.jmxServer.invoke(securityService, "authenticateSecurityContext", params, types);
        }
        catch (Exception ex)
        {
            if (ex instanceof MBeanException)
            {
                // Unwraps the JMX wrapper so the caller gets the exception that the security
                // manager itself threw.
                throw ((MBeanException)ex).getTargetException();
            }
            else
                throw ex;
        }
    }
}
