package bririria.action.message;

/**
 * A body of an AMF message. In a request the target is the service function to call; in a
 * response it is the request's response URI, to which the reply method is added.
 */
public class MessageBody
{
    private String targetURI;
    private String responseURI;
    private String replyMethod;
    private Object data;

    public MessageBody()
    {
    }

    public MessageBody(String targetURI, String responseURI, Object data)
    {
        this.targetURI = targetURI;
        this.responseURI = responseURI;
        this.data = data;
    }

    public String getTargetURI()
    {
        return targetURI;
    }

    public void setTargetURI(String targetURI)
    {
        this.targetURI = targetURI;
    }

    public String getResponseURI()
    {
        return responseURI;
    }

    public String getReplyMethod()
    {
        return replyMethod;
    }

    public void setReplyMethod(String replyMethod)
    {
        this.replyMethod = replyMethod;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }
}
