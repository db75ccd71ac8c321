package bririria.debug;

/**
 * The event of what a service traces.
 */
public class TraceEvent extends DebugEvent
{
    public TraceEvent(Object debugInfo)
    {
        super("Trace", debugInfo);
    }
}
