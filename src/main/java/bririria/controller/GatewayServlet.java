/*
 * Handles each HTTP request by wrapping the request, response and servlet in a new ActionContext
 * and passing it to one Gateway built in init. If the returned status is not 2, the buffered
 * binary result is sent as application/x-amf. Otherwise ColdFusion and JRun platforms get no
 * output, and other platforms are redirected.
 */
package bririria.controller;

import bririria.Gateway;
import bririria.action.ActionContext;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gateway Servlet.  It handles
 * incoming requests and passes them on to the Amf Gateway
 * 
 */
public class GatewayServlet extends HttpServlet
{
    private Gateway gateway;

    public void init(ServletConfig servletconfig) throws ServletException
    {
        super.init(servletconfig);
        // One gateway instance serves every request.
        gateway = new Gateway(servletconfig);
    }

    /**
     * Handle Service calls from client.
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
    {
	
        try
        {
            ActionContext actionContext = new ActionContext();
            actionContext.setHttpRequest( req );
            actionContext.setHttpResponse( res );
            actionContext.setServlet( this );
            // The gateway returns the context to use afterwards, so the result replaces the local
            // reference.
            actionContext = gateway.invoke( actionContext );

            if(actionContext.getStatus() != 2)
            {
                ByteArrayOutputStream outBuffer = actionContext.getBinaryResponse();
                res.setContentType("application/x-amf");
                // The content length is exact because the whole body is already buffered.
                res.setContentLength(outBuffer.size());
                outBuffer.writeTo(res.getOutputStream());
                res.flushBuffer();
            } else {
                String server = gateway.getServerPlatform();
                if (server.equals("ColdFusion") || server.equals("ColdFusion on J2EE")) {
                    return;
                }
                else if (server.equals("JRun"))
                {
                    return;
                }
                else{


                    try{

                        // An IllegalStateException from sendRedirect ends the call quietly.
                        res.sendRedirect("/flashservices/index.html");
                    }catch(IllegalStateException ise){
                        return;
                     }
                }
            }

        }
        catch (Throwable t)
        {
            // Failures are logged, not rethrown.
            gateway.getLogger().logError(t.getMessage(), t);
        }

    }

}
