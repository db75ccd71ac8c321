/*
 * Serves as a JNDI initial context factory whose context is a dynamic proxy. Looking up ejb/Calc
 * returns a new CalcHome, whose create returns a new Calc. close does nothing, and any other call
 * throws NameNotFoundException.
 */
package some.pkg;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

/** An EJB home of the tests, bound as "ejb/Calc" by the tests' JNDI (jndi.properties). */
public class CalcHome implements InitialContextFactory
{
    public Calc create()
    {
        return new Calc();
    }

    public Context getInitialContext(Hashtable environment)
    {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, (proxy, method, args) -> {
            if (method.getName().equals("lookup") && "ejb/Calc".equals(args[0]))
                return new CalcHome();
            if (method.getName().equals("close"))
                return null;
            // The exception names the first argument, or null for calls without arguments.
            throw new NameNotFoundException(String.valueOf(args == null ? null : args[0]));
        });
    }
}
