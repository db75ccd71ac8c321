package bririria.debug;

import bririria.action.message.ActionMessage;

/**
 * The event of the AMF headers of the response.
 */
public class AmfResponseHeaderEvent extends DebugEvent
{
    public AmfResponseHeaderEvent(ActionMessage message)
    {
        super("AmfResponseHeaders", headers(message));
    }
}
