package bririria.adapter.coldfusion;

import bririria.GatewayConstants;
import bririria.action.ActionContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Calls a method of a ColdFusion component: service "a.b" = the component /a/b.cfc of the web
 * application, function = the method, whose name goes in the request attribute METHOD_ATTRIBUTE.
 */
public class CFCAdapter extends ColdFusionAdapter implements GatewayConstants
{
    public CFCAdapter()
    {
        name = "CFC Adapter";
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        HttpServletRequest request = actionContext.getHttpRequest();
        request.setAttribute(METHOD_ATTRIBUTE, functionName);
        try
        {
            return super.invokeFunction(actionContext, serviceName, functionName, parameters);
        }
        finally
        {
            request.removeAttribute(METHOD_ATTRIBUTE);
        }
    }

    protected String getPagePath(String serviceName, String functionName)
    {
        return "/" + serviceName.replace('.', '/') + ".cfc";
    }
}
