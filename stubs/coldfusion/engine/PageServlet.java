/*
 * Stand-in for ColdFusion's page engine, which is not here. Mapped to *.cfm and *.cfc, it runs
 * no page: when the gateway includes a page or a component, it answers what it was asked, from
 * the request's attributes: the page or component, the method and the arguments.
 */
package coldfusion.engine;

import bririria.GatewayConstants;
import bririria.io.ASObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageServlet extends HttpServlet implements GatewayConstants
{
    protected void service(HttpServletRequest request, HttpServletResponse response)
    {
        ASObject answer = new ASObject();
        answer.put("page", request.getAttribute("javax.servlet.include.servlet_path"));
        answer.put("method", request.getAttribute(METHOD_ATTRIBUTE));
        answer.put("arguments", request.getAttribute(ARGUMENTS_ATTRIBUTE));
        request.setAttribute(RESULT_ATTRIBUTE, answer);
    }
}
