package bririria.adapter.java;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Calls an operation of an MBean: service = the MBean's ObjectName on the platform
 * MBeanServer, function = the operation's name. The arguments are converted to the
 * operation's signature as JavaAdapter converts them.
 */
public class JMXAdapter extends ServiceAdapter
{
    private static final Class[] PRIMITIVES = {
        boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class
    };

    public JMXAdapter()
    {
        name = "JMX Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {
        MBeanInfo info = getInfo(serviceName);
        return info != null && (functionName == null || getOperation(info, functionName, parameters) != null);
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        MBeanOperationInfo operation = getOperation(getInfo(serviceName), functionName, parameters);
        MBeanParameterInfo[] signature = operation.getSignature();
        String[] types = new String[signature.length];
        for (int i = 0; i < signature.length; i++)
            types[i] = signature[i].getType();
        try
        {
            return getServer().invoke(new ObjectName(serviceName), functionName,
                    JavaAdapter.convertArguments(getClasses(signature), parameters), types);
        }
        catch (MBeanException e)
        {
            throw e.getTargetException();
        }
    }

    /**
     * The MBean's operations, each with the types of its parameters and its return type.
     */
    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        ServiceMetadata metadata = new ServiceMetadata(serviceName);
        MBeanOperationInfo[] operations = getInfo(serviceName).getOperations();
        for (int i = 0; i < operations.length; i++)
        {
            List argumentTypes = new ArrayList();
            MBeanParameterInfo[] signature = operations[i].getSignature();
            for (int j = 0; j < signature.length; j++)
                argumentTypes.add(signature[j].getType());
            metadata.addFunction(operations[i].getName(), argumentTypes, operations[i].getReturnType());
        }
        return metadata;
    }

    private static MBeanServer getServer()
    {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * @return the description of the MBean registered under that name, or null
     */
    private static MBeanInfo getInfo(String serviceName)
    {
        try
        {
            return getServer().getMBeanInfo(new ObjectName(serviceName));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * @return the first operation of that name whose signature takes the arguments, or null
     */
    private static MBeanOperationInfo getOperation(MBeanInfo info, String functionName, List parameters)
    {
        MBeanOperationInfo[] operations = info.getOperations();
        for (int i = 0; i < operations.length; i++)
        {
            if (operations[i].getName().equals(functionName)
                    && JavaAdapter.convertArguments(getClasses(operations[i].getSignature()), parameters) != null)
                return operations[i];
        }
        return null;
    }

    /**
     * The classes of a signature's types; a type that cannot be loaded takes any object.
     */
    private static Class[] getClasses(MBeanParameterInfo[] signature)
    {
        Class[] classes = new Class[signature.length];
        for (int i = 0; i < signature.length; i++)
        {
            classes[i] = JavaAdapter.loadClass(signature[i].getType());
            for (int j = 0; classes[i] == null && j < PRIMITIVES.length; j++)
            {
                if (PRIMITIVES[j].getName().equals(signature[i].getType()))
                    classes[i] = PRIMITIVES[j];
            }
            if (classes[i] == null)
                classes[i] = Object.class;
        }
        return classes;
    }
}
