/*
 * Holds the options of one amf_server_debug header map and answers which kinds of debug output are
 * on. An option counts only when its value is exactly Boolean.TRUE, so a missing option or the
 * string "true" counts as off.
 */
package bririria.debug;

import java.util.HashMap;
import java.util.Map;

/**
 * The options of an amf_server_debug header: each is on when the header holds it as true.
 */
public class DebugConfig implements DebugConstants
{
    private static final String[] OPTIONS = {
        "httpheaders", "amfheaders", "amf", "error", "trace", "recordset", "coldfusion"
    };

    private Map options = new HashMap();

    public void read(HashMap header)
    {
        // The header map is kept as it is, not copied, and replaces any options read before.
        options = header;
    }

    /**
     * @param flag an option's name, or "" for any option
     */
    public boolean show(String flag)
    {
        // The empty flag asks whether any of the listed options is on, checking them one by one.
        if (flag.length() == 0)
        {
            for (int i = 0; i < OPTIONS.length; i++)
            {
                if (show(OPTIONS[i]))
                    return true;
            }
            return false;
        }
        return Boolean.TRUE.equals(options.get(flag));
    }

    public boolean showHttpHeaders()
    {
        return show("httpheaders");
    }

    public boolean showAmfHeaders()
    {
        return show("amfheaders");
    }

    public boolean showAmf()
    {
        return show("amf");
    }

    public boolean showError()
    {
        return show("error");
    }

    public boolean showTrace()
    {
        return show("trace");
    }

    public boolean showRecordset()
    {
        return show("recordset");
    }

    /**
     * Both limits are the fixed defaults, whatever the header holds.
     */
    public int getMaxEvents()
    {
        return DEFAULT_MAX_EVENTS;
    }

    public int getMaxArray()
    {
        return DEFAULT_MAX_ARRAY;
    }
}
