package bririria.adapter.coldfusion;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;

import java.util.List;

/**
 * Calls an operation of a web service.
 */
public class CFWSAdapter extends ServiceAdapter
{
    public CFWSAdapter()
    {
        name = "CFWS Adapter";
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
