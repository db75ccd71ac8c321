package bririria.adapter.java;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import javax.naming.InitialContext;

/**
 * Calls a method of an EJB: service = the JNDI name of its home. The home's create() gives the
 * bean, whose method is then called. All by reflection, so javax.ejb need not be here.
 */
public class EJBAdapter extends ServiceAdapter
{
    public EJBAdapter()
    {
        name = "EJB Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {
        Method create = getCreateMethod(lookupHome(serviceName));
        return create != null && (functionName == null
                || JavaAdapter.findMethod(create.getReturnType().getMethods(), functionName, parameters) != null);
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        Object home = lookupHome(serviceName);
        Method create = getCreateMethod(home);
        Object bean = JavaAdapter.invoke(home, create, Collections.EMPTY_LIST);
        Method method = JavaAdapter.findMethod(create.getReturnType().getMethods(), functionName, parameters);
        return JavaAdapter.invoke(bean, method, parameters);
    }

    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        return JavaAdapter.describe(serviceName, getCreateMethod(lookupHome(serviceName)).getReturnType().getMethods());
    }

    /**
     * @return the object bound to that JNDI name, or null
     */
    private static Object lookupHome(String jndiName)
    {
        try
        {
            return new InitialContext().lookup(jndiName);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * @return the home's create() without arguments, or null when it is no home
     */
    private static Method getCreateMethod(Object home)
    {
        try
        {
            return home == null ? null : home.getClass().getMethod("create");
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }
}
