package bririria.io;

import static org.junit.Assert.*;

import bririria.GatewayServer;
import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.action.message.MessageHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class AmfTest
{
    private static ActionMessage roundTrip(ActionMessage message) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MessageSerializer serializer = new MessageSerializer();
        serializer.setOutputStream(bytes);
        serializer.writeMessage(message);
        return read(bytes.toByteArray());
    }

    private static ActionMessage read(byte[] bytes) throws IOException
    {
        MessageDeserializer deserializer = new MessageDeserializer("test");
        deserializer.setInputStream(new ByteArrayInputStream(bytes));
        return deserializer.readMessage();
    }

    private static Object readValue(int... value) throws Exception
    {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++)
            bytes[i] = (byte) value[i];
        return read(GatewayServer.request(new Object[0], "s.f", bytes)).getBody(0).getData();
    }

    @Test
    public void stringsPastTheShortLengthAreLongStrings() throws IOException
    {
        char[] chars = new char[65535];
        Arrays.fill(chars, 'a');
        String longest = new String(chars);
        String longer = longest.substring(1) + "\u00e9";
        String odd = "nul\u0000 and \ud83d\ude00";
        ActionMessage message = new ActionMessage();
        message.addHeader(new MessageHeader("h", true, odd));
        for (Object value : new Object[] { longest, longer, 'c' })
        {
            MessageBody body = new MessageBody("/1", null, value);
            body.setReplyMethod("/onResult");
            message.addBody(body);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutput out = new DataOutput();
        out.setOutputStream(bytes);
        out.writeObject(longest);
        out.writeObject(longer);
        assertEquals(DataConstants.STRING, bytes.toByteArray()[0]);
        assertEquals(DataConstants.LONG_STRING, bytes.toByteArray()[3 + 65535]);

        ActionMessage answer = roundTrip(message);
        assertTrue(answer.getHeader("h").getMustUnderstand());
        assertEquals(odd, answer.getHeader("h").getData());
        assertEquals("/1/onResult", answer.getBody(0).getTargetURI());
        assertEquals("null", answer.getBody(0).getResponseURI());
        assertEquals(longest, answer.getBody(0).getData());
        assertEquals(longer, answer.getBody(1).getData());
        assertEquals("c", answer.getBody(2).getData());
    }

    @Test
    public void mapsAndThrowablesAreWrittenAsObjects() throws IOException
    {
        ActionMessage message = new ActionMessage();
        Map map = new java.util.TreeMap();
        map.put("Key", new int[] { 1, 2 });
        message.addBody(new MessageBody("/1", null, map));
        message.addBody(new MessageBody("/2", null, new UnknownTypeException("odd")));
        ActionMessage answer = roundTrip(message);
        Map read = (Map) answer.getBody(0).getData();
        assertEquals(Arrays.asList(1.0, 2.0), read.get("KEY"));
        Map error = (Map) answer.getBody(1).getData();
        assertEquals("odd", error.get("description"));
        assertEquals(UnknownTypeException.class.getName(), error.get("type"));
        assertEquals("SERVER.PROCESSING", error.get("code"));
    }

    @Test
    public void unreadableValuesBecomeTheBodysError() throws Exception
    {
        assertTrue(readValue(4).toString().contains("Unknown AMF type (4)"));
        assertTrue(readValue(14).toString().contains("Record sets"));
        assertTrue(readValue(9).toString().contains("Unexpected end of object"));
        try
        {
            readValue(10, 0, 0, 0, 1, 7, 0, 1);
            fail("a reference past the objects read");
        }
        catch (IOException e)
        {
            assertTrue(e.getMessage().contains("Invalid object reference: 1"));
        }
        assertEquals(Arrays.asList(Arrays.asList()), readValue(10, 0, 0, 0, 1, 10, 0xff, 0xff, 0xff, 0xfb));
    }
}
