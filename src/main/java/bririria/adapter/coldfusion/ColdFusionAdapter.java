/*
 * getPagePath is the one place that maps a service and function to a page path. supportsService
 * checks that the page exists with ServletContext.getResource. invokeFunction hands a dispatcher
 * for the same path to ServletAdapter.dispatch. CFCAdapter overrides getPagePath, and both methods
 * then follow the override. describeService returns null.
 */
package bririria.adapter.coldfusion;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;
import bririria.adapter.java.ServletAdapter;

import java.net.MalformedURLException;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * Calls a ColdFusion page: service "a.b", function f = the page /a/b/f.cfm of the web
 * application, included through the container as ServletAdapter includes a servlet.
 */
public class ColdFusionAdapter extends ServiceAdapter
{
    public ColdFusionAdapter()
    {
        name = "ColdFusion Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters) throws MalformedURLException
    {
        // A null function, which means a DescribeService request, is refused. getResource returns
        // null when the web application has no page at that path.
        return functionName != null
                && actionContext.getServlet().getServletContext().getResource(getPagePath(serviceName, functionName)) != null;
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        ServletContext servletContext = actionContext.getServlet().getServletContext();
        return ServletAdapter.dispatch(actionContext, servletContext.getRequestDispatcher(getPagePath(serviceName, functionName)), parameters);
    }

    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        return null;
    }

    protected String getPagePath(String serviceName, String functionName)
    {
        // Only the dots in the service name turn into slashes. For example, "shop.cart" with "add"
        // gives "/shop/cart/add.cfm".
        return "/" + serviceName.replace('.', '/') + "/" + functionName + ".cfm";
    }
}
