package bririria.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap whose String keys match whatever their case. A key keeps the case it was first
 * put with.
 */
public class CaseInsensitiveMap extends HashMap
{
    /** each String key, lower case, to the key as it was put */
    private HashMap keys = new HashMap();

    public CaseInsensitiveMap()
    {
    }

    public CaseInsensitiveMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    private Object storedKey(Object key)
    {
        if (key instanceof String)
        {
            Object stored = keys.get(((String) key).toLowerCase());
            if (stored != null)
                return stored;
        }
        return key;
    }

    public Object get(Object key)
    {
        return super.get(storedKey(key));
    }

    public boolean containsKey(Object key)
    {
        return super.containsKey(storedKey(key));
    }

    public Object put(Object key, Object value)
    {
        key = storedKey(key);
        if (key instanceof String)
            keys.put(((String) key).toLowerCase(), key);
        return super.put(key, value);
    }

    public void putAll(Map map)
    {
        for (Object entry : map.entrySet())
            put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
    }

    public Object remove(Object key)
    {
        key = storedKey(key);
        if (key instanceof String)
            keys.remove(((String) key).toLowerCase());
        return super.remove(key);
    }

    public void clear()
    {
        keys.clear();
        super.clear();
    }
}
