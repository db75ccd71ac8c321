/*
 * Stand-in for the management interface of the JRun server's security manager, which is not
 * here: the operation that the login commands call.
 */
package jrunx.security;

import javax.security.auth.login.LoginException;

public interface SecurityManagerMBean
{
    public void authenticateSecurityContext(Object user, Object password) throws LoginException;
}
