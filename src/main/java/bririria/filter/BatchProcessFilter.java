package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.action.message.MessageBody;
import bririria.io.UnknownTypeException;

/**
 * Provides batch processing capabilities for sending multiple actions in a single request.
 */
public class BatchProcessFilter extends GatewayFilter {

    public BatchProcessFilter(Gateway gateway) {
        super(gateway);
    }

    public ActionContext invoke(ActionContext context) throws Throwable {

        final int bodyCount = context.getRequestMessage().getBodyCount();

        context.setMessageNumber(0);
        while (context.getMessageNumber() < bodyCount) {
            try {
                context.getDebugContext().startMethodCall();
                MessageBody response = new MessageBody();
                MessageBody request = context.getRequestMessageBody();
                response.setTargetURI(request.getResponseURI());
                context.getResponseMessage().addBody(response);

                Object object = context.getRequestMessageBody().getData();

                // If the data object of the requesting MessageContext is of type Exception
                // then it is being transferred from the deserializer because an
                // unknown data type was encountered during the deserialization. In this case we do not
                // want to continue processing the request.
                if (object != null && object instanceof UnknownTypeException) {
                    gateway.getLogger().logDebug(((UnknownTypeException) object).getMessage());
                    context.getResponseMessageBody().setData(object);
                    context.getResponseMessageBody().setReplyMethod("/onStatus");
                } else {
                    context = next.invoke(context);
                }
            }
            catch (Exception ex) {
                // Exceptions are swallowed so that the remaining bodies are still processed.
            }
            finally {
                context.getDebugContext().endMethodCall();
            }
            context.incrementMessageNumber();
        }
        return context;
    }
}
