/*
 * Runs one function of a server-side script per call. The service name maps to a script resource
 * of the web application, and Rhino evaluates that script into a fresh scope on each call, so no
 * script state outlives a call. invokeFunction converts each argument with toScript, calls the
 * named function and converts its result back with toJava. supportsService only checks that a
 * function name is given and that the script resource exists.
 */
package bririria.adapter.java;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.NoSuchServiceException;
import bririria.adapter.ServiceAdapter;
import bririria.io.ASObject;
import bririria.util.RB;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Calls a function of a server-side script: service "a.b" = the script /a/b.asr of the web
 * application, run by Mozilla Rhino, function = a function that the script defines. Lists and
 * maps go in as JavaScript arrays and objects; arrays and objects come back as lists and maps,
 * undefined as null.
 */
public class SSASAdapter extends ServiceAdapter
{
    public SSASAdapter()
    {
        name = "SSAS Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters) throws MalformedURLException
    {
        // Only the script's existence is checked here; a missing function surfaces later as
        // NoSuchServiceException from invokeFunction.
        return functionName != null
                && actionContext.getServlet().getServletContext().getResource(getScriptPath(serviceName)) != null;
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        ServletContext servletContext = actionContext.getServlet().getServletContext();
        String path = getScriptPath(serviceName);
        // Context.enter binds a Rhino context to this thread; the finally below exits it even when
        // evaluation or the call throws.
        Context cx = Context.enter();
        try
        {
            ScriptableObject scope = cx.initStandardObjects();
            Reader script = new InputStreamReader(servletContext.getResourceAsStream(path), "UTF-8");
            try
            {
                // Evaluating the whole script defines its top-level functions in scope, after
                // which the function can be looked up by name.
                cx.evaluateReader(scope, script, path, 1, null);
            }
            finally
            {
                script.close();
            }
            Object function = scope.get(functionName, scope);
            // A name the script never defined yields Scriptable.NOT_FOUND, which is not a
            // Function, and a non-function variable of that name is refused the same way.
            if (!(function instanceof Function))
                throw new NoSuchServiceException(RB.getString(SSASAdapter.class, "SSASAdapter.noSuchFunction", functionName, path));
            Object[] arguments = new Object[parameters.size()];
            for (int i = 0; i < arguments.length; i++)
                arguments[i] = toScript(cx, scope, parameters.get(i));
            // The scope serves as both the scope and the this object of the call.
            return toJava(((Function) function).call(cx, scope, scope, arguments));
        }
        finally
        {
            Context.exit();
        }
    }

    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        return null;
    }

    private static String getScriptPath(String serviceName)
    {
        // For example, service "a.b" becomes "/a/b.asr".
        return "/" + serviceName.replace('.', '/') + ".asr";
    }

    private static Object toScript(Context cx, Scriptable scope, Object value)
    {
        if (value instanceof List)
        {
            List list = (List) value;
            Object[] items = new Object[list.size()];
            for (int i = 0; i < items.length; i++)
                items[i] = toScript(cx, scope, list.get(i));
            return cx.newArray(scope, items);
        }
        if (value instanceof Map)
        {
            Scriptable object = cx.newObject(scope);
            Iterator it = ((Map) value).entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys are stringified, so a key of Integer 1 becomes property "1" and a null key
                // becomes "null".
                object.put(String.valueOf(entry.getKey()), object, toScript(cx, scope, entry.getValue()));
            }
            return object;
        }
        // Any other value, such as a String or Number, is wrapped or passed through as Rhino does
        // for this scope.
        return Context.javaToJS(value, scope);
    }

    private static Object toJava(Object value)
    {
        // Java objects handed back by the script are unwrapped before any other check.
        if (value instanceof Wrapper)
            return ((Wrapper) value).unwrap();
        if (value instanceof Undefined || value == Scriptable.NOT_FOUND)
            return null;
        // Rhino may return strings that are a CharSequence but not a String, so they are flattened
        // here.
        if (value instanceof CharSequence)
            return value.toString();
        // This must come before the ScriptableObject branch, since a NativeArray is also a
        // ScriptableObject; a missing element comes back as NOT_FOUND and so becomes null.
        if (value instanceof NativeArray)
        {
            NativeArray array = (NativeArray) value;
            List list = new ArrayList();
            for (int i = 0; i < array.getLength(); i++)
                list.add(toJava(array.get(i, array)));
            return list;
        }
        // Functions are excluded here and fall through to be returned unchanged.
        if (value instanceof ScriptableObject && !(value instanceof Function))
        {
            ScriptableObject object = (ScriptableObject) value;
            ASObject map = new ASObject();
            Object[] ids = object.getIds();
            // Numeric ids must be read by index and other ids by name; every key ends up a String,
            // so index 0 becomes key "0".
            for (int i = 0; i < ids.length; i++)
                map.put(String.valueOf(ids[i]), toJava(ids[i] instanceof Integer
                        ? ScriptableObject.getProperty(object, ((Integer) ids[i]).intValue())
                        : ScriptableObject.getProperty(object, (String) ids[i])));
            return map;
        }
        return value;
    }
}
