package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.action.message.ActionMessage;
import bririria.io.MessageDeserializer;
import bririria.io.MessageSerializer;
import bririria.io.NotAMFException;
import bririria.util.RB;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
public class SerializationFilter extends GatewayFilter {

	public SerializationFilter(Gateway g) {
		super(g);
	}

	/**
	 * reads the AMF request message, runs the rest of the chain and then
	 * serializes the response message into the binary response.
	 * 
	 * @param context
	 * @return ActionContext
	 * @throws Throwable
	 */
	public ActionContext invoke(ActionContext context) throws Throwable {
		MessageDeserializer deserializer = new MessageDeserializer(gateway.getServerPlatform());

		deserializer.setInputStream(context.getHttpRequest().getInputStream());
		// This filter sets the request message, since it reads the
		// request's input stream.
		try {
			context.setRequestMessage(deserializer.readMessage());
		} catch (EOFException eof) {
			throw new NotAMFException(RB.getString(this, "SerializationFilter.notAMF"), eof);
		}

		context.setResponseMessage(new ActionMessage());
		context.getDebugContext().startRequest(context);
		try {
			// before returning, we serialize the response,
			// even if it's an error message.
			context = next.invoke(context);
		} finally {
			if (context.getStatus() != 2) { // not an asynchronous response
				context.getDebugContext().endRequest();
				// write the response message into the binary response buffer
				ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
				ActionMessage respMesg = context.getResponseMessage();
				
				MessageSerializer serializer = new MessageSerializer();
				serializer.setOutputStream(outBuffer);
				serializer.writeMessage(respMesg);
				context.setBinaryResponse(outBuffer);
			}
		}

		return context;
	}
}
