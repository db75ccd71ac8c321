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

/**
 * Custom AMF deserialization
*/
public class DataInput implements DataConstants {

    /**
     * Only the platform names "ColdFusion" and "ColdFusion on J2EE" change how XML documents are
     * returned; see readDocumentValue.
     */
    private String serverPlatform;
    /**
     * The input stream to read from.
	 */
	private DataInputStream in = null;

	/**
	 * Creates a reader for the given server platform.
	 */
	public DataInput(String platform) {
		this.serverPlatform = platform;
	}

	/**
	 * Sets the Input Stream used for reading.
	 */
	public void setInputStream(InputStream in) {
		this.in = new DataInputStream(in);

		// Reference numbers are per packet, so a new stream starts with an empty reference table.
		resetReferences();
	}

	/**
	 * Some objects may be deserialized more than once.
	 * This keeps track of the objects to avoid reconstructing the same object
	 * as each reference is read.
	 */
	private static final int INITIAL_OBJECT_COUNT = 256;
	private Object[] _deserializedObjects = null;
	private int _deserializedObjectCount = 0;

	/**
	 * Before reading a new packet, clear the state of any indexed objects
	 * from the previous packet.
	 * The existing array is reused instead of allocating a new one.
	 */
	public void resetReferences()
	{
		//Dispose of any previous objects
		if (_deserializedObjects != null)
		{
			// Only the slots filled by the last packet are cleared. The array keeps whatever
			// length it grew to.
			int count = _deserializedObjectCount;
			for (int i = 0; i < count; i++)
			{
				_deserializedObjects[i] = null;
			}
		}
		else
		{
			//Initialize the object array for the first time
			_deserializedObjects = new Object[INITIAL_OBJECT_COUNT];
		}
		_deserializedObjectCount = 0;
	}

	/**
	 * Parses a date.
	 */
	private Date readDateValue () throws IOException
	{
		long time = (long)in.readDouble();

		/*
		 * Parse the timezone.
		 * It's read but ignored at this point.
		 */
		int nRawTimezoneOffset = in.readShort() / 60;

		// The timezone short above is read only to keep the stream aligned. The Date holds just
		// the double, cast to whole milliseconds.
		return new Date(time);
	}

	private ArrayList readArrayValue() throws IOException, UnknownTypeException
	{
		int size = in.readInt();
		// The declared size comes from the stream, so the capacity is capped: 100000 gives 256,
		// and -5 gives 0.
		ArrayList l = new ArrayList(initialCapacity(size));
		// The array is registered before its elements, so an element that refers back to the array
		// resolves to it. Reference numbers follow the order of first appearance.
		rememberObject(l);

		for (int i = 0; i < size; i++)
		{
			int type = in.readByte();
			Object value = readObjectValue(type);
			l.add(value);
		}

		return l;
	}

	private Map readECMAArrayValue() throws IOException, UnknownTypeException
	{
		int size = in.readInt();
		// The declared size is only a hint. The loop reads until the end marker 9, whatever the
		// size says.
		Map h = (size <= 0) ? new CaseInsensitiveMap() : new CaseInsensitiveMap(initialCapacity(size));
		rememberObject(h);

		int type = 999;
		// 9 marks the end of the properties
		while (type != 9)
		{
			// The end marker is also preceded by a name, which is read and dropped.
			String name = in.readUTF();

			type = in.readByte();

			if (type != 9)
			{
				Object value = readObjectValue(type);
				h.put(name, value);
			}
		}

		return h;
	}

	/**
	 * Initial capacity for a collection whose declared size comes from the stream;
	 * the collection grows as its elements are actually read.
	 */
	private static int initialCapacity(int size)
	{
		return Math.max(0, Math.min(size, INITIAL_OBJECT_COUNT));
	}

	/**
	 * Parses an ActionScript object.
	 * Parse the props, stopping when an end-of-object marker (9) is encountered.
	 */
	private ASObject readObjectValue() throws IOException, UnknownTypeException
	{
		ASObject m = new ASObject();
		// The object is registered before its properties so that self-references resolve. Nested
		// values are registered depth-first as they are read.
		rememberObject(m);

		String name = in.readUTF();
		int type = in.readByte();
		while (type != 9)
		{
			m.put(name, readObjectValue(type));

			name = in.readUTF();
			type = in.readByte();
		}

		return m;
	}

	public Object readObject() throws IOException, UnknownTypeException
	{
		int type = in.readByte();
		Object value = readObjectValue(type);
		return value;
	}


	/**
	 * Reads a value of the given AMF type marker.
	 */
	private Object readObjectValue(int type) throws IOException, UnknownTypeException
	{
		Object value = null;
		String error;

		switch (type)
		{
			case 3: // object
				value = readObjectValue();
				break;

			case 10: // strict array
				value = readArrayValue();
				break;

			case 16: // typed object
				// The class name comes before the properties. readObjectValue() registers the
				// object before its type is set.
				String typevalue = in.readUTF();
				ASObject m = (ASObject)(value = readObjectValue());
				m.setType(typevalue);
				break;

			case 1: // boolean
				value = new Boolean(in.readBoolean());
				break;

			case 2: // string
				value = in.readUTF();
				break;

			case 12: // long string
				value = readLongUTF();
				break;

			case 0: // number
				value = new Double(in.readDouble());
				break;

			// A 9 is consumed inside the object and ECMA array loops before dispatch, so reaching
			// it here means it appeared out of place.
			case 9: // end of object
				error = RB.getString(getClass(), "DataInput.unexpected");
				throw new UnknownTypeException(error);

			case 13: // unsupported
				error = RB.getString(getClass(), "DataInput.unsupported");
				throw new UnknownTypeException(error);

			case 8: // ECMA array
				value = readECMAArrayValue();
				break;

			case 14: // recordset
				error = RB.getString(getClass(), "DataInput.recordsets");
				throw new UnknownTypeException(error);

			case 11: // date
				value = readDateValue();
				break;

			case 5: // null
				// Null and undefined both come back as null.
				break;

			case 6: // undefined
				break;

			case 7: // reference
				// This index counts, from 0, the objects, typed objects, arrays and ECMA arrays
				// registered since the last reset. Strings, dates and XML are never registered.
				int refNum = in.readUnsignedShort();
				// The reference returns the already-built instance itself.
				value = _deserializedObjects[refNum];
				break;

			case 15: // XML document
				value = readDocumentValue();
				break;

			default:
				error = RB.getString(getClass(), "DataInput.unknownType", "(" + type + ")");
				throw new UnknownTypeException(error);
		}

		return value;
	}

    private Object readDocumentValue() throws IOException, UnknownTypeException {
        try {
            String rawXML = readLongUTF();
            StringReader strReader = new StringReader(rawXML);
            InputSource inputSource = new InputSource(strReader);

            DocumentBuilderFactory bdFac = DocumentBuilderFactory.newInstance();
            bdFac.setNamespaceAware(false);
            bdFac.setValidating(false);
            // This runs before newDocumentBuilder so that the features apply to the builder it
            // creates.
            disableExternalEntities(bdFac);

            DocumentBuilder bd = bdFac.newDocumentBuilder();
            Object value = bd.parse(inputSource);
            
            //if server is CF then use XmlNodeList
            try {
                // A null platform throws here. The exception is caught, and the plain Document is
                // returned.
                if (serverPlatform.equals("ColdFusion") || serverPlatform.equals("ColdFusion on J2EE")) {
                    value = cfDoc2XmlNodeList((Document) value);
                }
            }catch (Exception ex) {
            }
            return value;
        } catch (ParserConfigurationException pe) {
            throw new UnknownTypeException(pe.getMessage());
        } catch (SAXException se) {
            throw new UnknownTypeException(se.getMessage());
        }
    }

    /**
     * Keeps the parser from resolving external entities and DTDs; features
     * the parser does not support are skipped.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        try {
            // Each feature is set on its own, so an unsupported one does not stop the others from
            // being applied.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException ex) {
        }
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (int i = 0; i < features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            } catch (ParserConfigurationException ex) {
            }
        }
    }

    private Object cfDoc2XmlNodeList(Document obj) {
        Object nl = null;
        try {
            // The class is looked up by name at run time, so this code also loads without the
            // ColdFusion classes. A failed lookup returns the plain Document.
            Class cls = Class.forName("coldfusion.xml.XmlNodeList");
            // The Document class is resolved once and cached in a static field.
            Constructor con = cls.getConstructor(new Class[]{
                (documentClass == null) ? (documentClass = classForName("org.w3c.dom.Document")) : documentClass,
                boolean.class
            });
            nl = con.newInstance(new Object[]{obj, Boolean.TRUE});
        } catch (Exception ex) {
            //a failed conversion falls back to the plain document
            return obj;
        }
        if (nl == null) {
            nl = obj;
        }
        return nl;
    }

    /**
     * Handles object references.
     * Keeps a list of objects collected in a packet.
     * This does not keep "old" references through the lifetime of the object.
     */
    private void rememberObject(Object obj) {
        // When the array is full it doubles: 256, then 512, then 1024.
        if (_deserializedObjectCount >= _deserializedObjects.length) {
            Object[] temp = new Object[2 * _deserializedObjects.length];
            System.arraycopy(_deserializedObjects, 0, temp, 0, _deserializedObjects.length);
            _deserializedObjects = temp;
        }
        _deserializedObjects[_deserializedObjectCount++] = obj;
    }

    /**
     * returns the UTF String
     * Reads a UTF string with a 32-bit length prefix, as used for
     * long strings and XML documents.
     */
    private String readLongUTF() throws IOException {
        int c, char2, char3;
        int count = 0;
        // Unlike readUTF, the length prefix here is 32 bits.
        int utflen = in.readInt();

        //Read the string into a byte array
        //then convert it to a UTF String
        byte[] bytearr = readBytes(utflen);
        // The byte count is an upper bound on the number of chars, so the buffer never grows.
        StringBuffer buffer = new StringBuffer(utflen);
        while (count < utflen)
        {
            // The mask turns the signed byte into 0..255, so c >> 4 selects the lead-byte pattern.
            c = bytearr[count] & 0xff;
            switch (c >> 4)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    count++;
                    buffer.append((char) c);
                    break;

                // This is the two-byte form 110xxxxx 10xxxxxx. For example, C3 A9 gives (0x03 <<
                // 6) | 0x29 = 0xE9.
                case 12:
                case 13:
                    count += 2;
                    // The bounds check comes before indexing, so a truncated sequence throws
                    // UTFDataFormatException rather than an index error.
                    if (count > utflen) throw new UTFDataFormatException();
                    char2 = bytearr[count - 1];
                    if ((char2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    buffer.append((char) (((c & 0x1F) << 6) | (char2 & 0x3F)));
                    break;

                // This is the three-byte form 1110xxxx. Four-byte leads (1111) fall to the default
                // case and are rejected.
                case 14:
                    count += 3;
                    if (count > utflen) throw new UTFDataFormatException();
                    char2 = bytearr[count - 2];
                    char3 = bytearr[count - 1];
                    if ((char2 & 0xC0) != 0x80 || (char3 & 0xC0) != 0x80) throw new UTFDataFormatException();
                    buffer.append((char)(((c     & 0x0F) << 12) |
                                        ((char2 & 0x3F) << 6)  |
                                        ((char3 & 0x3F) << 0)));
                    break;

                default:
                    /* 10xx xxxx, 1111 xxxx */
                    throw new UTFDataFormatException();
            }
        }

        // The number of chars produced may be less than utflen
        return new String(buffer);
    }

    /**
     * Reads the given number of bytes, allocating only as the data arrives.
     */
    private byte[] readBytes(int length) throws IOException {
        // A negative length is treated as malformed. Zero returns an empty array.
        if (length < 0) throw new UTFDataFormatException();
        // Reading in chunks of at most 8192 bytes means memory grows only as bytes actually
        // arrive. A stream shorter than the length ends in EOFException from readFully.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    static Class documentClass;
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so the field initialiser expression needs no
            // try.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
