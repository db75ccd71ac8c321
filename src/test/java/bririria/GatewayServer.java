package bririria;

import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.io.DataOutput;
import bririria.io.MessageDeserializer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application of src/main/webapp, with the tests' pages and scripts of src/test/webapp,
 * in an embedded Jetty; and an AMF client for it.
 * The request's X-Forwarded-For header stands for the client's address.
 */
public class GatewayServer
{
    private final Server server = new Server();
    public final WebAppContext app = new WebAppContext();
    public final String url;

    /** @param settings the context's init parameters, as name, value, ... */
    public GatewayServer(String... settings) throws Exception
    {
        HttpConfiguration config = new HttpConfiguration();
        config.addCustomizer(new ForwardedRequestCustomizer());
        ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
        server.addConnector(connector);
        app.setContextPath("/flashservices");
        app.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
        for (int i = 0; i < settings.length; i += 2)
            app.setInitParameter(settings[i], settings[i + 1]);
        server.setHandler(app);
        server.start();
        url = "http://localhost:" + connector.getLocalPort() + "/flashservices/gateway";
    }

    public void stop() throws Exception
    {
        server.stop();
    }

    /**
     * An AMF request. Headers and bodies come as pairs: a header's name and value, a body's
     * target and arguments; the bodies' response URIs are /1, /2, ... A byte[] value is sent
     * as it is.
     */
    public static byte[] request(Object[] headers, Object... bodies) throws Exception
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        DataOutput amf = new DataOutput();
        amf.setOutputStream(out);
        out.writeShort(0);
        for (int part = 0; part < 2; part++)
        {
            Object[] items = part == 0 ? headers : bodies;
            out.writeShort(items.length / 2);
            for (int i = 0; i < items.length; i += 2)
            {
                out.writeUTF((String) items[i]);
                if (part == 0)
                    out.writeBoolean(false);
                else
                    out.writeUTF("/" + (i / 2 + 1));
                out.writeInt(-1);
                if (items[i + 1] instanceof byte[])
                    out.write((byte[]) items[i + 1]);
                else
                    amf.writeObject(items[i + 1]);
            }
        }
        return buffer.toByteArray();
    }

    public static HttpURLConnection post(String url, byte[] request, String... httpHeaders) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-amf");
        for (int i = 0; i < httpHeaders.length; i += 2)
            connection.setRequestProperty(httpHeaders[i], httpHeaders[i + 1]);
        connection.getOutputStream().write(request);
        return connection;
    }

    public static ActionMessage read(HttpURLConnection connection) throws Exception
    {
        MessageDeserializer in = new MessageDeserializer("test");
        in.setInputStream(connection.getInputStream());
        return in.readMessage();
    }

    public ActionMessage call(Object[] headers, Object... bodies) throws Exception
    {
        return read(post(url, request(headers, bodies)));
    }

    /** the data of the answer to a one-body request, which must be an /onResult */
    public Object result(String target, Object... arguments) throws Exception
    {
        MessageBody body = call(new Object[0], target, java.util.Arrays.asList(arguments)).getBody(0);
        if (!body.getTargetURI().endsWith("/onResult"))
            throw new AssertionError(body.getTargetURI() + " " + body.getData());
        return body.getData();
    }
}
