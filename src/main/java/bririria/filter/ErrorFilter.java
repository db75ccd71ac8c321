package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.action.message.MessageBody;
import bririria.io.ErrorObject;
import bririria.io.NotAMFException;
import bririria.util.RB;

/**
 * Handles all exceptions thrown by the filter chain and service adapters,
 * and wraps any errors as ErrorObjects so they can be passed to the
 * Flash player.
 */
public class ErrorFilter extends GatewayFilter {

    public ErrorFilter(Gateway gateway) {
        super(gateway);
    }

    /**
     * Invokes the next filter in the filter chain, and catches exceptions thrown by the filter chain.
     */
    public ActionContext invoke(ActionContext context) throws Throwable {
        if (context.getError() == null) {
            try {
                context = next.invoke(context);
            } catch (Throwable t) {
                context.setStatus(1);
                MessageBody body = context.getResponseMessageBody();
                // If an ErrorObject has already been set, don't set it again
                if (!(body.getData() instanceof ErrorObject)) {
                    ErrorObject details = new ErrorObject(RB.getString(ErrorFilter.class, "ErrorFilter.gatewayException", t.getMessage()), t);
                    body.setData(details);
                    body.setReplyMethod("/onStatus");
                }

            }

        } else {
            handleError(context);
        }
        return context;
    }

    public void handleError(ActionContext context) {
        if (context.getError() != null) {
            Throwable t = context.getError();
            if (t instanceof NotAMFException) {
                context.setStatus(2);
            } else {
                context.setStatus(1);
            }

        } else {
            context.setStatus(0);
        }
    }
}
