package bririria;

import bririria.action.ActionContext;
import bririria.filter.AdapterFilter;
import bririria.filter.BatchProcessFilter;
import bririria.filter.ErrorFilter;
import bririria.filter.GatewayFilter;
import bririria.filter.LicenseFilter;
import bririria.filter.LogFilter;
import bririria.filter.SecurityFilter;
import bririria.filter.SerializationFilter;
import bririria.log.ColdFusionLogger;
import bririria.log.DefaultLogger;
import bririria.log.IliadLogger;
import bririria.log.JRunLogger;
import bririria.log.Logger;

import javax.servlet.ServletConfig;

/**
 * The Amf Gateway. It reads its settings, picks the logger of the server platform and
 * runs each request through the filter chain.
 */
public class Gateway
{
    private String serverPlatform;
    private Logger logger;
    private GatewayFilter filterChain;
    private ErrorFilter errorFilter;

    public Gateway(ServletConfig servletConfig)
    {
        serverPlatform = getSetting(servletConfig, "gateway.ServerPlatform");
        if (serverPlatform == null)
            serverPlatform = servletConfig.getServletContext().getServerInfo();

        if (serverPlatform.equals("ColdFusion") || serverPlatform.equals("ColdFusion on J2EE"))
            logger = new ColdFusionLogger();
        else if (serverPlatform.equals("JRun"))
            logger = new JRunLogger();
        else if (serverPlatform.equals("Iliad"))
            logger = new IliadLogger();
        else
            logger = new DefaultLogger(getSetting(servletConfig, "LOG_LEVEL"));

        errorFilter = new ErrorFilter(this);
        GatewayFilter[] filters = {
            new SerializationFilter(this), new BatchProcessFilter(this), new LogFilter(this), errorFilter,
            new LicenseFilter(this), new SecurityFilter(this, servletConfig), new AdapterFilter(this, servletConfig)
        };
        for (int i = 0; i < filters.length - 1; i++)
            filters[i].setNext(filters[i + 1]);
        filterChain = filters[0];
    }

    /**
     * A setting is the servlet's init parameter, else the context's.
     */
    private static String getSetting(ServletConfig servletConfig, String name)
    {
        String value = servletConfig.getInitParameter(name);
        if (value == null)
            value = servletConfig.getServletContext().getInitParameter(name);
        return value;
    }

    /**
     * Runs the filter chain. A Throwable that leaves it is recorded in the context and
     * handed to the ErrorFilter, which sets the status. Unless the request is not AMF, it
     * leaves no response to write, and goes on to the caller.
     */
    public ActionContext invoke(ActionContext context) throws Throwable
    {
        try
        {
            return filterChain.invoke(context);
        }
        catch (Throwable t)
        {
            context.setError(t);
            errorFilter.handleError(context);
            if (context.getStatus() != 2)
                throw t;
            return context;
        }
    }

    public String getServerPlatform()
    {
        return serverPlatform;
    }

    public Logger getLogger()
    {
        return logger;
    }
}
