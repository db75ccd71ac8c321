/*
 * Holds the mutable state of one request as it passes along the filter chain: the servlet objects,
 * the status, the parsed request and the response being built, a body index, the adapter name, an
 * error and a debug context. Filters read and write the same instance in turn. The body accessors
 * work only once a message has been set. Gateway.invoke stores a failure with setError before it
 * calls the ErrorFilter.
 */
package bririria.action;

import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.debug.DebugContext;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Everything one request carries through the filter chain. The status is 0 when all is well,
 * 1 on an error and 2 when the request is not AMF.
 */
public class ActionContext
{
    private HttpServletRequest httpRequest;
    private HttpServletResponse httpResponse;
    private HttpServlet servlet;
    /**
     * Starts at 0. When a Throwable leaves the chain, Gateway.invoke rethrows it unless the
     * ErrorFilter has set this to 2.
     */
    private int status = 0;
    private ByteArrayOutputStream binaryResponse;
    private ActionMessage requestMessage;
    private ActionMessage responseMessage;
    /**
     * Index shared by the request and the response bodies, starting at 0. Each
     * incrementMessageNumber adds one, so after two calls both body accessors use index 2.
     */
    private int messageNumber = 0;
    private String adapterName;
    /**
     * Null until Gateway.invoke records the Throwable that left the filter chain.
     */
    private Throwable error;
    /**
     * Created with the context, so it is never null, and each request gets its own.
     */
    private DebugContext debugContext = new DebugContext();

    public HttpServletRequest getHttpRequest()
    {
        return httpRequest;
    }

    public void setHttpRequest(HttpServletRequest httpRequest)
    {
        this.httpRequest = httpRequest;
    }

    public HttpServletResponse getHttpResponse()
    {
        return httpResponse;
    }

    public void setHttpResponse(HttpServletResponse httpResponse)
    {
        this.httpResponse = httpResponse;
    }

    public HttpServlet getServlet()
    {
        return servlet;
    }

    public void setServlet(HttpServlet servlet)
    {
        this.servlet = servlet;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public ByteArrayOutputStream getBinaryResponse()
    {
        return binaryResponse;
    }

    public void setBinaryResponse(ByteArrayOutputStream binaryResponse)
    {
        this.binaryResponse = binaryResponse;
    }

    public ActionMessage getRequestMessage()
    {
        return requestMessage;
    }

    public void setRequestMessage(ActionMessage requestMessage)
    {
        this.requestMessage = requestMessage;
    }

    public ActionMessage getResponseMessage()
    {
        return responseMessage;
    }

    public void setResponseMessage(ActionMessage responseMessage)
    {
        this.responseMessage = responseMessage;
    }

    /** the request body at the current message number */
    public MessageBody getRequestMessageBody()
    {
        // Needs requestMessage to be set, or a NullPointerException follows. An index past the
        // last body throws IndexOutOfBoundsException from the list.
        return requestMessage.getBody(messageNumber);
    }

    /** the response body at the current message number */
    public MessageBody getResponseMessageBody()
    {
        // The response must already hold a body at the same index as the request. For example,
        // with messageNumber 2 it needs at least three bodies.
        return responseMessage.getBody(messageNumber);
    }

    public int getMessageNumber()
    {
        return messageNumber;
    }

    public void setMessageNumber(int messageNumber)
    {
        this.messageNumber = messageNumber;
    }

    public void incrementMessageNumber()
    {
        // Has no upper bound, so the index can move past the last body and the next body lookup
        // then fails.
        messageNumber++;
    }

    public String getAdapterName()
    {
        return adapterName;
    }

    public void setAdapterName(String adapterName)
    {
        this.adapterName = adapterName;
    }

    public Throwable getError()
    {
        return error;
    }

    public void setError(Throwable error)
    {
        this.error = error;
    }

    public DebugContext getDebugContext()
    {
        return debugContext;
    }
}
