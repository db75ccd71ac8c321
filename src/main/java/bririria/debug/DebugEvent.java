package bririria.debug;

import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.action.message.MessageHeader;
import bririria.io.ASObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of an onDebugEvents body: its type and its data.
 */
public class DebugEvent extends ASObject
{
    public DebugEvent(String type, Object data)
    {
        put("type", type);
        put("data", data);
    }

    /**
     * An event about a message body: its target (with the reply method of a response) and
     * its data.
     */
    protected DebugEvent(String type, MessageBody body)
    {
        this(type, body.getData());
        String replyMethod = body.getReplyMethod();
        put("target", body.getTargetURI() + (replyMethod == null ? "" : replyMethod));
    }

    /**
     * @return the message's headers, each name to its data
     */
    protected static Map headers(ActionMessage message)
    {
        Map headers = new HashMap();
        for (int i = 0; i < message.getHeaders().size(); i++)
        {
            MessageHeader header = (MessageHeader) message.getHeaders().get(i);
            headers.put(header.getName(), header.getData());
        }
        return headers;
    }
}
