/*
 * Reads the gateway's argument list from a request attribute and stores the first two, joined by a
 * slash, as the result attribute; arguments a and b give a/b.
 */
package some.pkg;

import bririria.GatewayConstants;

import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A servlet of the tests: it joins its arguments. */
public class EchoServlet extends HttpServlet implements GatewayConstants
{
    protected void service(HttpServletRequest request, HttpServletResponse response)
    {
        List arguments = (List) request.getAttribute(ARGUMENTS_ATTRIBUTE);
        request.setAttribute(RESULT_ATTRIBUTE, arguments.get(0) + "/" + arguments.get(1));
    }
}
