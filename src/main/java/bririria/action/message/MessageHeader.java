/*
 * Holds a header's name, its mustUnderstand flag and its data, all set once in the constructor,
 * with no setters. ActionMessage.getHeader finds a header by its name.
 */
package bririria.action.message;

/**
 * A header of an AMF message.
 */
public class MessageHeader
{
    private String name;
    private boolean mustUnderstand;
    private Object data;

    public MessageHeader(String name, boolean mustUnderstand, Object data)
    {
        this.name = name;
        this.mustUnderstand = mustUnderstand;
        this.data = data;
    }

    public String getName()
    {
        return name;
    }

    public boolean getMustUnderstand()
    {
        return mustUnderstand;
    }

    public Object getData()
    {
        return data;
    }
}
