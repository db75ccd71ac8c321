/*
 * Contract for server-specific login: localAuthentication checks the credentials and reports a
 * failure by throwing an exception.
 */
package bririria.security;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LoginCommand
{
    public void localAuthentication(String username, String password,
        HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)
        throws Exception;
}
