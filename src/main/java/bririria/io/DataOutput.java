/*
 * Serializes Java values into AMF0 bytes on the stream given to setOutputStream, which must be
 * called before any write. writeObject picks an encoding by the value's type and recurses through
 * writeProperties and writeArray for nested maps, objects and arrays. Record sets are turned into
 * a typed "RecordSet" object, and throwables and other objects are handed to separate serializers
 * that receive this instance.
 */
package bririria.io;

import bririria.sql.PageableResultSet;
import bririria.sql.PagedResultSet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Custom AMF serialization: the inverse of DataInput.
 */
public class DataOutput implements DataConstants
{
    private DataOutputStream out;

    public void setOutputStream(OutputStream out)
    {
        this.out = new DataOutputStream(out);
    }

    /**
     * The order of checks matters: ASObject and record sets are tested before Map and Collection,
     * which they could also match, and Throwable before the general fallback.
     */
    public void writeObject(Object value) throws IOException
    {
        if (value == null)
        {
            out.writeByte(NULL);
        }
        else if (value instanceof Boolean)
        {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) value).booleanValue());
        }
        else if (value instanceof Number)
        {
            out.writeByte(NUMBER);
            // Every number, including int and long, becomes a double, so a long above 2^53 loses
            // precision.
            out.writeDouble(((Number) value).doubleValue());
        }
        else if (value instanceof String || value instanceof Character)
        {
            byte[] bytes = utf(value.toString());
            // The length counts encoded bytes, not chars: a 40000-char string of Greek letters
            // takes 80000 bytes and goes as LONG_STRING with a four-byte length.
            if (bytes.length <= 65535)
            {
                out.writeByte(STRING);
                out.writeShort(bytes.length);
                out.write(bytes);
            }
            else
            {
                out.writeByte(LONG_STRING);
                writeLongUTF(bytes);
            }
        }
        else if (value instanceof Date)
        {
            long time = ((Date) value).getTime();
            out.writeByte(DATE);
            // The time goes as milliseconds since the epoch in a double, followed by the server's
            // default time-zone offset at that instant in minutes, e.g. 3600000 ms / 60000 = 60
            // for one hour.
            out.writeDouble(time);
            out.writeShort(TimeZone.getDefault().getOffset(time) / 60000);
        }
        else if (value instanceof Document)
        {
            out.writeByte(XML);
            // XML is always written with a four-byte length, whatever its size.
            writeLongUTF(utf(toXML((Document) value)));
        }
        else if (value instanceof ASObject)
        {
            writeASObject((ASObject) value);
        }
        else if (value instanceof PageableResultSet || value instanceof ResultSet)
        {
            writeRecordSet(value);
        }
        else if (value instanceof Map)
        {
            // An ECMA array carries its entry count before the same name-value pairs and end
            // marker that an object uses.
            out.writeByte(ECMA_ARRAY);
            out.writeInt(((Map) value).size());
            writeProperties((Map) value);
        }
        else if (value instanceof Collection)
        {
            writeArray(((Collection) value).toArray());
        }
        else if (value.getClass().isArray())
        {
            writeArray(value);
        }
        else if (value instanceof Throwable)
        {
            ThrowableSerializer.writeObject(this, value);
        }
        else
        {
            SerializableSerializer.writeObject(this, value);
        }
    }

    /**
     * Writes an object, typed when the ASObject has a type.
     */
    public void writeASObject(ASObject object) throws IOException
    {
        if (object.getType() == null)
        {
            out.writeByte(OBJECT);
        }
        else
        {
            out.writeByte(TYPED_OBJECT);
            // The type name goes through writeUTF, so it is limited to 65535 encoded bytes.
            out.writeUTF(object.getType());
        }
        writeProperties(object);
    }

    private void writeProperties(Map map) throws IOException
    {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys are stringified, and each name goes through writeUTF, which throws
            // UTFDataFormatException past 65535 encoded bytes.
            out.writeUTF(String.valueOf(entry.getKey()));
            writeObject(entry.getValue());
        }
        // An empty name followed by OBJECT_END closes the property list.
        out.writeUTF("");
        out.writeByte(OBJECT_END);
    }

    private void writeArray(Object array) throws IOException
    {
        int length = Array.getLength(array);
        out.writeByte(ARRAY);
        out.writeInt(length);
        for (int i = 0; i < length; i++)
        {
            writeObject(Array.get(array, i));
        }
    }

    /**
     * A RecordSet: its first page, its total count and the ID under which the rest can be
     * fetched. A plain ResultSet goes whole, with no ID.
     */
    private void writeRecordSet(Object value) throws IOException
    {
        try
        {
            // Any other ResultSet is wrapped in a PagedResultSet, so both kinds answer the same
            // page, count and column calls below.
            PageableResultSet prs = (value instanceof PageableResultSet) ? (PageableResultSet) value
                    : new PagedResultSet((ResultSet) value, Integer.MAX_VALUE, false);
            // The first page starts at row 1 and holds as many rows as the set's initial download
            // count.
            Map page = prs.getRecords(1, prs.getInitialDownloadCount());

            ASObject serverInfo = new ASObject();
            serverInfo.put("totalCount", new Integer(prs.getRowCount()));
            serverInfo.put("initialData", page.get("Page"));
            serverInfo.put("cursor", page.get("Cursor"));
            serverInfo.put("serviceName", prs.getServiceName());
            serverInfo.put("columnNames", prs.getColumnNames());
            serverInfo.put("version", new Integer(1));
            serverInfo.put("id", prs.getID());

            ASObject recordSet = new ASObject("RecordSet");
            recordSet.put("serverInfo", serverInfo);
            writeASObject(recordSet);
        }
        catch (SQLException e)
        {
            // SQL failures are rethrown as IOException with the cause kept, so callers of
            // writeObject need to handle only IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    private void writeLongUTF(byte[] bytes) throws IOException
    {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * The string in the modified UTF-8 that DataInputStream reads.
     */
    private static byte[] utf(String s)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            int c = s.charAt(i);
            // Char 0 is outside this range and takes the two-byte form 0xC0 0x80; 'A' (0x41) is
            // one byte, and 'é' (0xE9) becomes 0xC3 0xA9.
            if (c >= 0x0001 && c <= 0x007F)
            {
                bytes.write(c);
            }
            else if (c <= 0x07FF)
            {
                bytes.write(0xC0 | (c >> 6));
                bytes.write(0x80 | (c & 0x3F));
            }
            else
            {
                // Surrogate halves are encoded one at a time, three bytes each, as modified UTF-8
                // does.
                bytes.write(0xE0 | (c >> 12));
                bytes.write(0x80 | ((c >> 6) & 0x3F));
                bytes.write(0x80 | (c & 0x3F));
            }
        }
        return bytes.toByteArray();
    }

    private static String toXML(Document document) throws IOException
    {
        try
        {
            StringWriter xml = new StringWriter();
            // A default transformer with no stylesheet serializes the DOM into text.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
            return xml.toString();
        }
        catch (TransformerException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }
}
