package some.pkg;

import bririria.GatewayConstants;
import bririria.debug.DebugContext;

import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A servlet of the tests: it traces its argument on the request's DebugContext. */
public class TraceServlet extends HttpServlet implements GatewayConstants
{
    protected void service(HttpServletRequest request, HttpServletResponse response)
    {
        List arguments = (List) request.getAttribute(ARGUMENTS_ATTRIBUTE);
        ((DebugContext) request.getAttribute(DEBUG_CONTEXT_ATTRIBUTE)).trace("traced " + arguments.get(0));
    }
}
