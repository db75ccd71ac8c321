package bririria.debug;

import bririria.action.message.ActionMessage;

/**
 * The event of the AMF headers of the request.
 */
public class AmfRequestHeaderEvent extends DebugEvent
{
    public AmfRequestHeaderEvent(ActionMessage message)
    {
        super("AmfRequestHeaders", headers(message));
    }
}
