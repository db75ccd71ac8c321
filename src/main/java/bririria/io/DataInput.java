/*
 * Deserializes a tagged binary value stream into Java objects: each value is a type byte followed
 * by its payload, and readObject reads one top-level value by handing the byte to the
 * readObjectValue(int) dispatcher. Objects, typed objects, arrays and maps recurse into the
 * dispatcher for their members, and each is added to a reference table before its members are
 * read, so a later type 7 marker can point back to it, including from inside itself.
 * setInputStream must be called before any read; it also clears the reference table so indices
 * restart at zero for each stream. Sizes and lengths taken from the stream only bound initial
 * capacities or chunked reads, and XML payloads are parsed with external entities and DTDs
 * switched off.
 */
package bririria.io;

import bririria.util.CaseInsensitiveMap;
import bririria.util.RB;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UTFDataFormatException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DataInput implements DataConstants {
    /**
     * Compared in readDocumentValue to decide whether a parsed Document is converted to a platform
     * node list.
     */
    private String serverPlatform;
    public DataInput(String platform) {
        serverPlatform = platform;
    }
    /**
     * Null until setInputStream runs; every read method goes through it.
     */
    private DataInputStream in = null;
    private static final int INITIAL_OBJECT_COUNT = 256;
    /**
     * Slot i holds the object that reference number i resolves to; allocated by the first
     * resetReferences call and doubled by rememberObject.
     */
    private Object[] _deserializedObjects = null;
    /**
     * Next reference number to hand out, and the count of valid slots that the type 7 bounds check
     * relies on.
     */
    private int _deserializedObjectCount = 0;

    public void setInputStream(InputStream in) {
        this.in = new DataInputStream(in);
        // Without this, a reference in a new stream could resolve to an object from the previous
        // one.
        resetReferences();
    }

    public void resetReferences() {
        if (_deserializedObjects != null) {
            // Clears only the used slots so the array, and any capacity it has grown to, is
            // reused.
            for (int i = 0; i < _deserializedObjectCount; i++) {
                _deserializedObjects[i] = null;
            }
        } else {
            _deserializedObjects = new Object[INITIAL_OBJECT_COUNT];
        }
        _deserializedObjectCount = 0;
    }

    private Date readDateValue() throws IOException {
        // The wire value is a double of milliseconds; the cast truncates any fraction.
        long time = (long)in.readDouble();      //Date in millisec.
        // Still read so the next value starts at the right byte.
        in.readShort();     // the time zone, which a Date does not keep
        return new Date(time);
    }

    private ArrayList readArrayValue() throws IOException, UnknownTypeException {
        // A negative size makes the loop run zero times and the capacity zero.
        int size = in.readInt();
        // The declared size comes from the stream, so the capacity is capped.
        ArrayList list = new ArrayList(initialCapacity(size));
        // Registered before its elements, so an element can be a reference to this list.
        rememberObject(list);

        for (int i = 0; i < size; i++) {
            int type = in.readByte();
            list.add(readObjectValue(type));
        }

        return list;
    }

    /**
     * Read a CaseInsensitiveMap type object from the ObjectInput stream. A Map is written as
     * an integer value and a series of name/value pairs.
     */
    private Map readECMAArrayValue() throws IOException, UnknownTypeException {
        int size = in.readInt();
        CaseInsensitiveMap map;

        // Example: a declared size of 10000 gives capacity 256; zero or negative uses the default
        // map.
        map = (size <= 0) ? new CaseInsensitiveMap() : new CaseInsensitiveMap(initialCapacity(size));
        rememberObject(map);

        int type = 999;
        // Sentinel that differs from OBJECT_END so the loop runs at least once.
        while (type != OBJECT_END) {
            String name = in.readUTF();
            // Every entry, the terminator included, begins with a UTF name, so the name is
            // consumed before the end marker is seen.
            type = in.readByte();   // if type = 9 (end of object) ignore it
            if (type != OBJECT_END) {
                Object value = readObjectValue(type);
                map.put(name, value);
            }
        }
      return map;
    }

    /**
     * Initial capacity for a collection whose declared size comes from the stream;
     * the collection grows as its elements are actually read.
     */
    private static int initialCapacity(int size)
    {
        // Example: -5 gives 0, 100 gives 100, 10000 gives 256.
        return Math.max(0, Math.min(size, INITIAL_OBJECT_COUNT));
    }

    private ASObject readObjectValue() throws IOException, UnknownTypeException {
        ASObject object = new ASObject();
        // Registered before its properties so they can refer back to this object.
        rememberObject(object);

        String name = in.readUTF();
        int type = in.readByte();
        // A property name is always read before its type byte, mirroring the map format.
        while (type != OBJECT_END) {   // end-of-object is signaled by type = 9
            object.put( name, readObjectValue( type) );
            name = in.readUTF();
            type = in.readByte();
        }

        return object;
    }

    public Object readObject() throws IOException, UnknownTypeException {
        int type = in.readByte();
        return readObjectValue(type);
    }

    private Object readObjectValue(int type) throws IOException, UnknownTypeException {
        Object value = null;

        switch (type) {
            case STRING:
                value = in.readUTF();
                break;
            case BOOLEAN:
                value = new Boolean(in.readBoolean());
                break;
            case NUMBER:
                value = new Double(in.readDouble());
                break;
            case OBJECT:
                value = readObjectValue();
                break;
            case ARRAY:
                value = readArrayValue();
                break;
            case DATE:
                value = readDateValue();
                break;
            case 14:    // recordset
                throw new UnknownTypeException(RB.getString(getClass(), "DataInput.recordsets"));
            case NULL:
            // Both markers produce a null value with no payload to read.
            case 6:     // undefined
                break;

            case 7:     // reference to an already read object
                // Unsigned, so reference numbers run from 0 to 65535.
                int refNum = in.readUnsignedShort();
                // Example: with 3 objects remembered, refNum 3 is rejected and refNum 2 returns
                // the third object.
                if (refNum >= _deserializedObjectCount) {
                    throw new IOException("Invalid object reference: " + refNum);
                }
                value = _deserializedObjects[refNum];
                break;
            case XML:
                value = readDocumentValue();
                break;
            case LONG_STRING:
                value = readLongUTF();
                break;

            case ECMA_ARRAY:
                value = readECMAArrayValue();
                break;

            case OBJECT_END:
                throw new UnknownTypeException(RB.getString(getClass(), "DataInput.unexpected"));
            case TYPED_OBJECT:
                String typevalue = in.readUTF();
                ASObject mapValue;
                // The type name precedes the properties; the ASObject is already in the reference
                // table when the name is attached.
                value = mapValue = readObjectValue();
                mapValue.setType(typevalue);
                break;
            case 13:    // unsupported
                throw new UnknownTypeException(RB.getString(getClass(), "DataInput.unsupported"));
            default:
                throw new UnknownTypeException(RB.getString(getClass(), "DataInput.unknownType", "(" + type + ")"));
        }

        return value;
    }

    private Object readDocumentValue() throws IOException, UnknownTypeException {

        try {
            // build an XML "value object" from an InputStream
            String rawXML = readLongUTF();
            StringReader strReader = new StringReader(rawXML);
            InputSource inputSource = new InputSource(strReader);

            DocumentBuilderFactory bdFac = DocumentBuilderFactory.newInstance();
            bdFac.setNamespaceAware(false);
            bdFac.setValidating(false);
            // keep external entities and DTDs from being resolved
            try {
                // Parsers that reject the feature throw, and that is ignored so parsing still
                // proceeds.
                bdFac.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            } catch (ParserConfigurationException ex) {
            }
            // Each disable is attempted separately, so one unsupported feature does not stop the
            // others.
            disableFeature(bdFac, "http://xml.org/sax/features/external-general-entities");
            disableFeature(bdFac, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(bdFac, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

            DocumentBuilder bd = bdFac.newDocumentBuilder();

            Object value = bd.parse(inputSource);
            try {
                // Any exception during conversion is swallowed and the parsed Document is returned
                // instead.
                if(serverPlatform.equals("ColdFusion") || serverPlatform.equals("ColdFusion on J2EE")) {
                    value = cfDoc2XmlNodeList((Document)value);
                }
            }
            catch(Exception ex) {
            }
            return value;

        } catch (ParserConfigurationException pe) {
            // Parser setup and parse failures both surface as UnknownTypeException, like an
            // unknown marker.
            throw new UnknownTypeException(pe.getMessage());
        } catch (SAXException se) {
            throw new UnknownTypeException(se.getMessage());
        }
    }

    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException ex) {
            // parser does not support this feature
        }
    }

    /**
     * Converts an org.w3c.dom.Document into a ColdFusion type XmlNodeList. This is required
     * only to facilitate the DataServices dot-path queries.
     * @param doc org.w3c.dom.Document object
     * @return a coldfusion.xml.XmlNodeList, or the given document if it cannot be created
     */
    private Object cfDoc2XmlNodeList(Document doc)  {
        Object nodeList = null;
        try {
            // Loaded by reflection, so when the class or constructor is absent the plain Document
            // is returned.
            Class nodeListClass = Class.forName("coldfusion.xml.XmlNodeList");
            Constructor constructor = nodeListClass.getConstructor( new Class[] { Document.class, boolean.class } );
            nodeList = constructor.newInstance(new Object[] { doc, Boolean.TRUE });
        }
        catch(Exception ex) {
            return doc;
        }

        if (nodeList == null) {
            nodeList = doc;
        }

        return nodeList;
    }

    /**
     * Remember that when we deserialized this object, we first saw it at a certain
     * index.
     */
    private void rememberObject( Object obj )
    {
        if ( _deserializedObjectCount >= _deserializedObjects.length )
        {
            // Doubles capacity, e.g. 256 slots become 512 when the 257th object arrives.
            Object[] temp = new Object[ 2 * _deserializedObjects.length ];
            System.arraycopy( _deserializedObjects, 0, temp, 0, _deserializedObjects.length);
            _deserializedObjects = temp;

        }
        _deserializedObjects[ _deserializedObjectCount++ ] = obj;
    }

    /**
     * Reads the given number of bytes, growing the buffer only as data arrives.
     */
    private byte[] readBytes(int length) throws IOException {
        // At most 8192 bytes are held per chunk, and the output buffer grows only as bytes arrive,
        // so a huge declared length does not allocate its full size up front.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // Throws an EOFException if the stream ends before n bytes arrive.
            in.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Version of readUTF with a 32-bit length, for strings that
     * are longer than 64k in length
     */
        private String readLongUTF() throws IOException {
        int utflen = in.readInt();
        // A negative length would break readBytes' loop bound, so it is rejected first.
        if (utflen < 0)
            throw new UTFDataFormatException();
        byte[] bytes = readBytes(utflen);
        StringBuffer buffer = new StringBuffer(utflen);
        int c, char2, char3, count = 0;

        while (count < utflen) {
        c = (int) bytes[count] & 0xff;
        // The high nibble of the lead byte selects a one-, two- or three-byte sequence.
        switch (c >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                /* 0xxxxxxx*/
                count++;
                buffer.append((char)c);
                break;
            case 12:
            case 13:
                /* 110x xxxx   10xx xxxx*/
                count += 2;
                // Rejects a multi-byte sequence cut off by the end of the declared length.
                if (count > utflen)
                    throw new UTFDataFormatException();
                char2 = (int) bytes[count-1];
                if ((char2 & 0xC0) != 0x80)
                    throw new UTFDataFormatException();
                // Example: bytes C3 A9 give ((0x03 << 6) | 0x29) = 0xE9.
                buffer.append((char)(((c & 0x1F) << 6) |
                                  (char2 & 0x3F)));
                break;
            case 14:
                /* 1110 xxxx  10xx xxxx  10xx xxxx */
                count += 3;
                if (count > utflen)
                    throw new UTFDataFormatException();
                char2 = (int) bytes[count-2];
                char3 = (int) bytes[count-1];
                if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                    throw new UTFDataFormatException();
                // Combines 4 + 6 + 6 payload bits into one 16-bit char.
                buffer.append((char)(((c     & 0x0F) << 12) |
                                  ((char2  & 0x3F) << 6)  |
                                  ((char3  & 0x3F) << 0)));
                break;
            // Nibbles 8 to 11 (a continuation byte in lead position) and 15 are rejected; no
            // four-byte sequences are accepted.
            default:
                throw new UTFDataFormatException();
            }
        }
        return new String(buffer);
    }
}
