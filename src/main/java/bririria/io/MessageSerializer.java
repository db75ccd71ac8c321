/*
 * Writes a whole AMF message: the version, then the headers with their must-understand flags, then
 * the bodies. Each value is encoded by a fresh DataOutput into a buffer so that its byte length
 * can precede it. setOutputStream must be called first.
 */
package bririria.io;

import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.action.message.MessageHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an ActionMessage to an output stream: the inverse of MessageDeserializer.
 */
public class MessageSerializer
{
    private DataOutputStream out;

    public void setOutputStream(OutputStream out)
    {
        this.out = new DataOutputStream(out);
    }

    public void writeMessage(ActionMessage m) throws IOException
    {
        out.writeShort(m.getVersion());

        // Header and body counts are written as two-byte values.
        out.writeShort(m.getHeaders().size());
        for (int i = 0; i < m.getHeaders().size(); i++)
        {
            MessageHeader header = (MessageHeader) m.getHeaders().get(i);
            out.writeUTF(header.getName());
            out.writeBoolean(header.getMustUnderstand());
            writeValue(header.getData());
        }

        out.writeShort(m.getBodyCount());
        for (int i = 0; i < m.getBodyCount(); i++)
        {
            MessageBody body = m.getBody(i);
            String replyMethod = body.getReplyMethod();
            // The reply method is appended to the target, so target "/1" with reply "/onResult"
            // gives "/1/onResult".
            out.writeUTF(body.getTargetURI() + (replyMethod == null ? "" : replyMethod));
            // The response URI field is always the literal string "null".
            out.writeUTF("null");
            writeValue(body.getData());
        }
        // Flushing ensures everything written has reached the underlying stream when writeMessage
        // returns.
        out.flush();
    }

    /**
     * Writes the value's byte length, then the value.
     */
    private void writeValue(Object value) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutput amfOut = new DataOutput();
        amfOut.setOutputStream(buffer);
        amfOut.writeObject(value);
        // The value must be fully encoded before its length is known, which is why it goes through
        // the buffer first.
        out.writeInt(buffer.size());
        buffer.writeTo(out);
    }
}
