package bririria.debug;

/**
 * Limits of the debug events that a request gathers.
 */
public interface DebugConstants
{
    /** the events recorded for one request before OVER_EVENT_LIMIT */
    int DEFAULT_MAX_EVENTS = 100;

    /** the items of an array recorded in an event before OVER_ARRAY_LIMIT */
    int DEFAULT_MAX_ARRAY = 50;
}
