package bririria.debug;

import bririria.action.message.MessageBody;

/**
 * The event of a call's failure, its body holding the error.
 */
public class AmfMethodStatusEvent extends DebugEvent
{
    public AmfMethodStatusEvent(MessageBody body)
    {
        super("AmfMethodStatus", body);
    }
}
