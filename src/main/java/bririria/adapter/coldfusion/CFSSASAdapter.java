package bririria.adapter.coldfusion;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;

import java.util.List;

/**
 * Calls a function of a server-side script on ColdFusion.
 */
public class CFSSASAdapter extends ServiceAdapter
{
    public CFSSASAdapter()
    {
        name = "CF SSAS Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {
        return false;
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        return null;
    }

    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        return null;
    }
}
