package bririria.debug;

import bririria.action.message.MessageBody;

/**
 * The event of a call's answer.
 */
public class AmfMethodResponseCallEvent extends DebugEvent
{
    public AmfMethodResponseCallEvent(MessageBody body)
    {
        super("AmfMethodResponse", body);
    }
}
