/*
 * Converts an object into an ASObject and writes it with DataOutput.writeASObject. writeObject
 * passes an ASObject through as is. For any other object it uses getAllFields to collect the
 * declared fields of the runtime class and every superclass, minus static and transient ones, then
 * copies each field's name and current value into a new ASObject.
 */
package bririria.io;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SerializableSerializer
{
    /** Creates a new instance of SerializableSerializer */
    public SerializableSerializer()
    {
    }
    
    public static void writeObject(DataOutput out, Object obj)
    throws IOException
    {
        ASObject flashObject = null;
        
        if (!(obj instanceof ASObject))
        {
            flashObject = new ASObject();
            
            List fields = getAllFields(obj);
            
            Iterator iterator = fields.iterator();
            
            while (iterator.hasNext())
            {
                Field field = (Field) iterator.next();
                
                // Needed so that private and protected fields, including those declared in
                // superclasses, can be read by reflection.
                field.setAccessible(true);
                
                try
                {
                    // Fields arrive subclass first, so a superclass field that shares a name with
                    // a subclass field is put later. Any field whose read throws is skipped
                    // silently, and the loop goes on to the next field.
                    flashObject.put(field.getName(), field.get(obj));
                }
                catch (Exception ee)
                {
                }
            }
        }
        else
        {
            flashObject = (ASObject) obj;
        }
        
        out.writeASObject(flashObject);
    }
    
    private static List getAllFields(Object obj)
    {
        List fields = new ArrayList();
        
        // The walk starts from the runtime class, not a declared type, so subclass fields are
        // always included.
        getAllFieldsHelper(fields, obj.getClass());
        
        Iterator iterator = fields.iterator();
        
        while (iterator.hasNext())
        {
            Field field = (Field) iterator.next();
            int mods = field.getModifiers();
            
            if (Modifier.isStatic(mods) || Modifier.isTransient(mods))
            {
                // Removing through the iterator keeps the ArrayList walk valid while static and
                // transient fields are filtered out in place.
                iterator.remove();
            }
        }
        
        return fields;
    }
    
    private static void getAllFieldsHelper(List fields, Class cls)
    {
        if (cls != null)
        {
            fields.addAll(Arrays.asList(cls.getDeclaredFields()));
            
            // Recursion ends once getSuperclass returns null, after Object or for an interface.
            getAllFieldsHelper(fields, cls.getSuperclass());
        }
    }
}
