package bririria.security;

import iliadserver.kernel.Main;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IliadLoginCommand implements LoginCommand {

    public void localAuthentication(String username, String password, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        try {
            Object[] params = {username, password};
            // The signature strings must match the operation's declared parameter types for the
            // invoke call to find it.
            String[] types = {"java.lang.Object", "java.lang.Object"};
            ObjectName securityService = new ObjectName("DefaultDomain:service=IliadSecurityManager");
            MBeanServer mbeanServer = Main.jmxServer;
            mbeanServer.invoke(securityService, "authenticateSecurityContext", params, types);
        } catch (Exception ex) {
            if(ex instanceof MBeanException){
                // MBeanException wraps what the security service threw. The wrapped exception is
                // rethrown so that callers see the authentication failure itself.
                ex = ((MBeanException)ex).getTargetException();
                throw ex;
            }else{
                throw (Exception)ex;
            }
        }

    }

}
