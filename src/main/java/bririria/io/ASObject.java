package bririria.io;

import bririria.util.CaseInsensitiveMap;

/**
 * Represents a correspondent of an ActionScript object.
 *
 * When an Object is read from an AMF input stream, that object is replaced by an ASObject
 * representation of the object.  {@link bririria.util.CaseInsensitiveMap CaseInsensitiveMap} provides
 * the model for storing the object's properties.
 *
 */
public class ASObject extends CaseInsensitiveMap
{
    // The type name if there was one
    String _namedType = null;

    public ASObject()
    {
        _namedType = null;
    }

    public ASObject(String namedType)
    {
        _namedType = namedType;
    }

    public String getType()
    {
        return _namedType;
    }

    public void setType(String namedType)
    {
        _namedType = namedType;
    }

    /**
     * Tries to create an instance of the class named by _namedType; the instance is discarded.
     *
     * @return always null
     */
    public Object instantiate() {
        try {
            Class.forName(_namedType).newInstance();


            return null;
        }
        catch (Exception ex) {
        }

        return null;
    }

}
