/*
 * Builds a debug event of the request's HTTP headers by copying each header name and its value
 * into a map that becomes the event data.
 */
package bririria.debug;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The event of the request's HTTP headers, each name to its value.
 */
public class HttpRequestHeaderEvent extends DebugEvent
{
    public HttpRequestHeaderEvent(HttpServletRequest request)
    {
        super("HttpRequestHeaders", httpHeaders(request));
    }

    private static Map httpHeaders(HttpServletRequest request)
    {
        Map headers = new HashMap();
        Enumeration names = request.getHeaderNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            // getHeader gives only the first value of a repeated header, so later values of the
            // same name are not recorded.
            headers.put(name, request.getHeader(name));
        }
        return headers;
    }
}
