package bririria.util;

import java.util.UUID;

public class UUIDUtils
{
    /**
     * A random UUID: 36 characters in five groups, or, CF compatible, 35 characters in four
     * groups (the last two joined).
     */
    public static String createUUID(boolean cfCompatible)
    {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        return cfCompatible ? uuid.substring(0, 23) + uuid.substring(24) : uuid;
    }
}
