package some.pkg;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SOAP service of the tests on a loopback port: its WSDL at /calc?wsdl, and the RPC operation
 * add(a, b) at /calc, which answers a fault for arguments that are not whole numbers.
 */
public class SoapCalc
{
    private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'"
            + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:tns='urn:calc' targetNamespace='urn:calc'>"
            + "<message name='addRequest'><part name='a'/><part name='b'/></message>"
            + "<message name='addResponse'><part name='sum'/></message>"
            + "<portType name='Calc'><operation name='add'><input message='tns:addRequest'/>"
            + "<output message='tns:addResponse'/></operation></portType>"
            + "<service name='CalcService'><port name='Calc'><soap:address location='URL'/></port></service></definitions>";

    /** @return the WSDL's address */
    public static String start() throws IOException
    {
        // Port 0 lets the system pick a free port, read back from getAddress to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String url = "http://localhost:" + server.getAddress().getPort() + "/calc";
        // A POST is answered with a SOAP envelope. Any other method gets the WSDL text with the
        // real address filled in for the URL placeholder.
        server.createContext("/calc", exchange -> {
            String answer = WSDL.replace("URL", url);
            int status = 200;
            if (exchange.getRequestMethod().equals("POST"))
            {
                // The \A delimiter makes next() return the whole request body as one token.
                String call = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                // The greedy groups expect a single a element directly followed by a single b
                // element.
                Matcher arguments = Pattern.compile("<a>(.*)</a><b>(.*)</b>").matcher(call);
                String body;
                try
                {
                    // If find fails, group throws IllegalStateException, and non-numeric text
                    // makes parseInt throw NumberFormatException; both are caught below. For
                    // <a>2</a><b>3</b> the sum element holds 5.
                    arguments.find();
                    body = "<ns:addResponse xmlns:ns='urn:calc'><sum>"
                            + (Integer.parseInt(arguments.group(1)) + Integer.parseInt(arguments.group(2))) + "</sum></ns:addResponse>";
                }
                catch (RuntimeException e)
                {
                    status = 500;
                    body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>not whole numbers</faultstring></soap:Fault>";
                }
                answer = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>" + body + "</soap:Body></soap:Envelope>";
            }
            // The length sent is that of the UTF-8 bytes, not of the string, since
            // sendResponseHeaders needs the exact byte count.
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // The server keeps running after start returns, on its own threads.
        server.start();
        return url + "?wsdl";
    }
}
