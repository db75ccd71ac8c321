package bririria.adapter.java;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Calls a public method of a public class that the web application's class loader finds:
 * service = the class's name, function = the method's. A static method is called on the
 * class, any other on a new instance.
 */
public class JavaAdapter extends ServiceAdapter
{
    /** what convert answers for a value that the type cannot take */
    private static final Object CANNOT = new Object();

    public JavaAdapter()
    {
        name = "Java Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {
        Class serviceClass = loadClass(serviceName);
        return serviceClass != null && Modifier.isPublic(serviceClass.getModifiers())
                && (functionName == null || findMethod(serviceClass.getMethods(), functionName, parameters) != null);
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        Class serviceClass = loadClass(serviceName);
        Method method = findMethod(serviceClass.getMethods(), functionName, parameters);
        Object service = Modifier.isStatic(method.getModifiers()) ? null : getService(actionContext, serviceClass);
        return invoke(service, method, parameters);
    }

    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        return describe(serviceName, loadClass(serviceName).getMethods());
    }

    /**
     * The object whose method is called: a new instance for each call.
     */
    protected Object getService(ActionContext actionContext, Class serviceClass) throws Exception
    {
        return serviceClass.newInstance();
    }

    /**
     * @return the class that the web application's class loader finds by that name, or null
     */
    protected static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className, false, Thread.currentThread().getContextClassLoader());
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * @return the first method of that name whose parameters take the arguments, or null
     */
    public static Method findMethod(Method[] methods, String functionName, List parameters)
    {
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(functionName)
                    && convertArguments(methods[i].getParameterTypes(), parameters) != null)
                return methods[i];
        }
        return null;
    }

    /**
     * Calls the method with the arguments converted to its parameters' types; what the method
     * throws is thrown as it is.
     */
    public static Object invoke(Object service, Method method, List parameters) throws Throwable
    {
        try
        {
            return method.invoke(service, convertArguments(method.getParameterTypes(), parameters));
        }
        catch (InvocationTargetException e)
        {
            throw e.getTargetException();
        }
    }

    /**
     * @return the arguments converted to the types, or null when their number differs or one
     *         of them cannot be converted
     */
    public static Object[] convertArguments(Class[] types, List parameters)
    {
        if (types.length != parameters.size())
            return null;
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++)
        {
            arguments[i] = convert(parameters.get(i), types[i]);
            if (arguments[i] == CANNOT)
                return null;
        }
        return arguments;
    }

    /**
     * Converts an argument as AMF gives it to a parameter's type: numbers to any numeric
     * type, lists to arrays and collections, a one-character string to a char, null to any
     * object type; any value to a type that it already is.
     */
    private static Object convert(Object value, Class type)
    {
        if (value == null)
            return type.isPrimitive() ? CANNOT : null;
        if (type.isPrimitive())
            type = Array.get(Array.newInstance(type, 1), 0).getClass(); // its wrapper class
        if (type.isInstance(value))
            return value;

        if (value instanceof Number)
        {
            Number number = (Number) value;
            if (type == Integer.class)
                return new Integer(number.intValue());
            if (type == Long.class)
                return new Long(number.longValue());
            if (type == Short.class)
                return new Short(number.shortValue());
            if (type == Byte.class)
                return new Byte(number.byteValue());
            if (type == Float.class)
                return new Float(number.floatValue());
            if (type == Double.class)
                return new Double(number.doubleValue());
            if (type == BigDecimal.class)
                return BigDecimal.valueOf(number.doubleValue());
            if (type == BigInteger.class)
                return BigInteger.valueOf(number.longValue());
        }
        else if (value instanceof String && type == Character.class && ((String) value).length() == 1)
        {
            return new Character(((String) value).charAt(0));
        }
        else if (value instanceof List)
        {
            List list = (List) value;
            if (type.isArray())
            {
                Object array = Array.newInstance(type.getComponentType(), list.size());
                for (int i = 0; i < list.size(); i++)
                {
                    Object item = convert(list.get(i), type.getComponentType());
                    if (item == CANNOT)
                        return CANNOT;
                    Array.set(array, i, item);
                }
                return array;
            }
            if (type.isAssignableFrom(HashSet.class))
                return new HashSet(list);
        }
        return CANNOT;
    }

    /**
     * A service's description: its public methods, but those of Object.
     */
    public static ServiceMetadata describe(String serviceName, Method[] methods)
    {
        ServiceMetadata metadata = new ServiceMetadata(serviceName);
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getDeclaringClass() == Object.class)
                continue;
            List argumentTypes = new ArrayList();
            Class[] types = methods[i].getParameterTypes();
            for (int j = 0; j < types.length; j++)
                argumentTypes.add(types[j].getName());
            metadata.addFunction(methods[i].getName(), argumentTypes, methods[i].getReturnType().getName());
        }
        return metadata;
    }
}
