package bririria.debug;

import bririria.action.message.MessageBody;

/**
 * The event of a call's body.
 */
public class AmfMethodCallEvent extends DebugEvent
{
    public AmfMethodCallEvent(MessageBody body)
    {
        super("AmfMethodCall", body);
    }
}
