/*
 * Keeps a message as a version number plus two ordered lists, one of headers and one of bodies,
 * which callers grow in place. getHeaders returns the live list, so changing it changes the
 * message.
 */
package bririria.action.message;

import java.util.ArrayList;

/**
 * An AMF message: its version, its headers and its bodies.
 */
public class ActionMessage
{
    private int version;
    private ArrayList headers = new ArrayList();
    private ArrayList bodies = new ArrayList();

    /**
     * A message built without a version gets version 0.
     */
    public ActionMessage()
    {
        this(0);
    }

    public ActionMessage(int version)
    {
        this.version = version;
    }

    public int getVersion()
    {
        return version;
    }

    public ArrayList getHeaders()
    {
        return headers;
    }

    /** the first header of that name, or null */
    public MessageHeader getHeader(String name)
    {
        // Scans in insertion order, so when two headers share a name the earlier one wins. Names
        // are compared with equals, which is case-sensitive.
        for (int i = 0; i < headers.size(); i++)
        {
            MessageHeader header = (MessageHeader) headers.get(i);
            if (header.getName().equals(name))
                return header;
        }
        return null;
    }

    public void addHeader(MessageHeader header)
    {
        headers.add(header);
    }

    public int getBodyCount()
    {
        return bodies.size();
    }

    public MessageBody getBody(int index)
    {
        return (MessageBody) bodies.get(index);
    }

    public void addBody(MessageBody body)
    {
        bodies.add(body);
    }

    public void insertBody(int index, MessageBody body)
    {
        // Moves the body at that index and every later one up by one place. The index must lie
        // from 0 to the body count, or IndexOutOfBoundsException is thrown.
        bodies.add(index, body);
    }
}
