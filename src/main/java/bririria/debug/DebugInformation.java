package bririria.debug;

/**
 * The event of a note from the debugger itself, such as OVER_EVENT_LIMIT.
 */
public class DebugInformation extends DebugEvent
{
    public DebugInformation(String informationID)
    {
        super("DebugInformation", informationID);
    }
}
