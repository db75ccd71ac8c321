package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.io.ErrorObject;
import bririria.io.NotAMFException;
import bririria.util.RB;

/**
 * A filter for logging service invocations.
 */
public class LogFilter extends GatewayFilter {
    public LogFilter(Gateway gateway) {
        super(gateway);
    }

    /**
     * Logs the target of the service call being performed, as well as the result (either completes successfully,
     * or "error on invocation" and the error message).
     */
    public ActionContext invoke(ActionContext context) throws Throwable {
        String targetURI = context.getRequestMessageBody().getTargetURI();
        gateway.getLogger().logDebug(RB.getString(LogFilter.class, "LogFilter.invokingFunction", targetURI));

        // record the millis before the invocation. defer measurement and reporting in a finally block.
        long start = System.currentTimeMillis();
        Throwable error = null;
        try {
            context = next.invoke(context);
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            long elapsed = System.currentTimeMillis() - start;
            if (error == null)
                error = context.getError();
            String msg;

            if (error != null) {
                if (error instanceof NotAMFException) {
                    gateway.getLogger().logDebug(error.getMessage());
                } else {
                    msg = RB.getString(LogFilter.class, "LogFilter.errorOnInvocation");
                    gateway.getLogger().logError(msg, error);
                }
            } else if (context.getResponseMessageBody().getData() instanceof ErrorObject) {
                ErrorObject errorObj = (ErrorObject)context.getResponseMessageBody().getData();
                gateway.getLogger().logInfo(errorObj.get("details").toString()); 
            } else {
                msg =RB.getString(LogFilter.class, "LogFilter.completedInvocation",
                        targetURI, context.getAdapterName(), "" + elapsed);
                gateway.getLogger().logDebug(msg);
            }
        }
        return context;
    }
}
