package bririria.adapter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;

import java.util.List;

/**
 * A kind of service that the gateway can call. AdapterFilter asks each adapter in turn
 * whether it supports a call, and invokes the call on the first that does.
 */
public abstract class ServiceAdapter
{
    protected String name;
    protected Gateway gateway;

    public String getName()
    {
        return name;
    }

    public void setGateway(Gateway gateway)
    {
        this.gateway = gateway;
    }

    public abstract boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Exception;

    public abstract Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable;

    public abstract ServiceMetadata describeService(ActionContext actionContext, String serviceName) throws Exception;

    /**
     * The key under which AdapterFilter keeps the adapter of a call: the service, the function
     * and the types of the arguments, or of a DescribeService request (no function, no arguments).
     */
    public static String createInvocationKey(String serviceName, String functionName, List parameters)
    {
        StringBuffer key = new StringBuffer(serviceName).append('.').append(functionName);
        if (parameters != null)
        {
            key.append('(');
            for (int i = 0; i < parameters.size(); i++)
            {
                Object parameter = parameters.get(i);
                key.append(parameter == null ? "null" : parameter.getClass().getName()).append(',');
            }
            key.append(')');
        }
        return key.toString();
    }
}
