package bririria.adapter.java;

import bririria.action.ActionContext;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Calls a Java bean: a Serializable class, of which each HttpSession keeps one instance, so
 * the bean keeps its state between the session's calls.
 */
public class JavaBeanAdapter extends JavaAdapter
{
    public JavaBeanAdapter()
    {
        name = "JavaBean Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {
        Class serviceClass = loadClass(serviceName);
        return serviceClass != null && Serializable.class.isAssignableFrom(serviceClass)
                && super.supportsService(actionContext, serviceName, functionName, parameters);
    }

    protected Object getService(ActionContext actionContext, Class serviceClass) throws Exception
    {
        HttpSession session = actionContext.getHttpRequest().getSession(true);
        Object bean = session.getAttribute(serviceClass.getName());
        if (!serviceClass.isInstance(bean))
        {
            bean = serviceClass.newInstance();
            session.setAttribute(serviceClass.getName(), bean);
        }
        return bean;
    }
}
