package bririria.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message texts. Each package keeps its texts in its own messages.properties.
 */
public class RB
{
    /**
     * @param owner a Class, or an object of the class, whose package holds the text
     * @param key the text's key
     * @param args the values put in the text's {0}, {1}, ...
     */
    public static String getString(Object owner, String key, Object... args)
    {
        Class ownerClass = (owner instanceof Class) ? (Class) owner : owner.getClass();
        String className = ownerClass.getName();
        String bundleName = className.substring(0, className.lastIndexOf('.') + 1) + "messages";
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), ownerClass.getClassLoader());
        return MessageFormat.format(bundle.getString(key), args);
    }
}
