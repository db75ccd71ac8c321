package bririria.adapter.java;

import bririria.GatewayConstants;
import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;

import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Calls a servlet: service = a web application's context path without its slash, function =
 * the name of a servlet registered there. The servlet is included with the arguments in the
 * request attribute ARGUMENTS_ATTRIBUTE and leaves its result in RESULT_ATTRIBUTE.
 */
public class ServletAdapter extends ServiceAdapter implements GatewayConstants
{
    public ServletAdapter()
    {
        name = "Servlet Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {
        ServletContext servletContext = getContext(actionContext, serviceName);
        return functionName != null && servletContext != null && servletContext.getNamedDispatcher(functionName) != null;
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        return dispatch(actionContext, getContext(actionContext, serviceName).getNamedDispatcher(functionName), parameters);
    }

    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        return null;
    }

    /**
     * @return the web application at /serviceName that the container lets the gateway reach, or null
     */
    private static ServletContext getContext(ActionContext actionContext, String serviceName)
    {
        ServletContext servletContext = actionContext.getServlet().getServletContext().getContext("/" + serviceName);
        return (servletContext != null && servletContext.getContextPath().equals("/" + serviceName)) ? servletContext : null;
    }

    /**
     * Includes a servlet or page with the arguments in ARGUMENTS_ATTRIBUTE and the request's
     * DebugContext in DEBUG_CONTEXT_ATTRIBUTE, and answers what it left in RESULT_ATTRIBUTE.
     */
    public static Object dispatch(ActionContext actionContext, RequestDispatcher dispatcher, List parameters) throws Exception
    {
        HttpServletRequest request = actionContext.getHttpRequest();
        request.setAttribute(ARGUMENTS_ATTRIBUTE, parameters);
        request.setAttribute(DEBUG_CONTEXT_ATTRIBUTE, actionContext.getDebugContext());
        request.removeAttribute(RESULT_ATTRIBUTE);
        dispatcher.include(request, actionContext.getHttpResponse());
        return request.getAttribute(RESULT_ATTRIBUTE);
    }
}
