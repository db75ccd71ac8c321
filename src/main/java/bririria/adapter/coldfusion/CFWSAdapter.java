/*
 * Fetches and parses the WSDL again on every call, so nothing is cached between calls.
 * invokeFunction goes from the portType operation to its input message and that message's parts,
 * takes the first soap:address as the endpoint, and builds one child element for each argument. It
 * posts the envelope and reads the first element inside the reply's Body. supportsService looks
 * only at the service string and opens no connection, while describeService returns null. The
 * private helpers keep no state.
 */
package bririria.adapter.coldfusion;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.NoSuchServiceException;
import bririria.adapter.ServiceAdapter;
import bririria.util.RB;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Calls an operation of a web service: service = the address of its WSDL (http or https,
 * ending in wsdl), function = the operation. The WSDL gives the endpoint, the target
 * namespace and the names of the operation's parts; the arguments are posted to the endpoint
 * as a SOAP 1.1 RPC call, and the text of the returned part is the answer.
 */
public class CFWSAdapter extends ServiceAdapter
{
    /**
     * Lookups use these namespaces. WSDL covers portType, message and part; WSDL_SOAP covers
     * address; ENVELOPE covers Envelope, Body and Fault.
     */
    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    private static final String WSDL_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    public CFWSAdapter()
    {
        name = "CFWS Adapter";
    }

    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {
        String address = serviceName.toLowerCase();
        return functionName != null && (address.startsWith("http://") || address.startsWith("https://")) && address.endsWith("wsdl");
    }

    public Object invokeFunction(ActionContext actionContext, String serviceName, String functionName, List parameters) throws Throwable
    {
        // The URL is built from the original serviceName, not from the lowercased copy.
        Document wsdl = parse(new URL(serviceName).openStream());
        Element operation = getNamed(wsdl, "portType", "operation", functionName);
        if (operation == null)
            throw new NoSuchServiceException(RB.getString(this, "CFWSAdapter.noSuchOperation", functionName, serviceName));
        // The message attribute is a qualified name such as "tns:addRequest", and the prefix is
        // cut off below, leaving "addRequest". With no colon, indexOf gives -1, so the substring
        // starts at 0 and keeps the whole value.
        String message = ((Element) operation.getElementsByTagNameNS(WSDL, "input").item(0)).getAttribute("message");
        NodeList parts = getNamed(wsdl, "definitions", "message", message.substring(message.indexOf(':') + 1))
                .getElementsByTagNameNS(WSDL, "part");
        // Takes the first soap:address in document order, so with several ports the first one
        // listed is used.
        String endpoint = ((Element) wsdl.getElementsByTagNameNS(WSDL_SOAP, "address").item(0)).getAttribute("location");

        Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element envelope = (Element) request.appendChild(request.createElementNS(ENVELOPE, "soapenv:Envelope"));
        Element body = (Element) envelope.appendChild(request.createElementNS(ENVELOPE, "soapenv:Body"));
        // The call element is in the WSDL's target namespace with the prefix "ns". The part
        // elements below are created without a namespace.
        Element call = (Element) body.appendChild(request.createElementNS(wsdl.getDocumentElement().getAttribute("targetNamespace"), "ns:" + functionName));
        // Parts and arguments are paired by position, and extras on either side are dropped. For
        // example, three parts and two arguments give two elements.
        for (int i = 0; i < parts.getLength() && i < parameters.size(); i++)
        {
            Element part = (Element) call.appendChild(request.createElement(((Element) parts.item(i)).getAttribute("name")));
            part.setTextContent(toText(parameters.get(i)));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"\"");
        // Writing into the connection's output stream sends the request body, and getResponseCode
        // then waits for the reply.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(request), new StreamResult(connection.getOutputStream()));
        // For codes of 400 and above, HttpURLConnection.getInputStream throws, so the body, fault
        // included, is read from the error stream instead.
        Document answer = parse(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());

        // The message comes from the first faultstring element, which is found by its plain tag
        // name without a namespace.
        if (answer.getElementsByTagNameNS(ENVELOPE, "Fault").getLength() > 0)
            throw new Exception(answer.getElementsByTagName("faultstring").item(0).getTextContent());
        // The Body's first element is the response wrapper, and its first element is the returned
        // part. Nested content is flattened into its text, and an empty Body or wrapper gives
        // null.
        Element returned = getFirstElement(getFirstElement(answer.getElementsByTagNameNS(ENVELOPE, "Body").item(0)));
        return returned == null ? null : returned.getTextContent();
    }

    public ServiceMetadata describeService(ActionContext actionContext, String serviceName)
    {
        return null;
    }

    /**
     * Namespace awareness is needed because every lookup goes through getElementsByTagNameNS. The
     * stream is closed even when parsing fails.
     */
    private static Document parse(InputStream in) throws Exception
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * @return the WSDL element of that kind and name whose parent is of the given kind, or null
     */
    private static Element getNamed(Document wsdl, String parentKind, String kind, String name)
    {
        NodeList elements = wsdl.getElementsByTagNameNS(WSDL, kind);
        for (int i = 0; i < elements.getLength(); i++)
        {
            Element element = (Element) elements.item(i);
            // The parent check tells an operation inside portType apart from one with the same
            // name inside binding. getLocalName returns that parent's local name because parsing
            // is namespace-aware.
            if (element.getAttribute("name").equals(name) && parentKind.equals(element.getParentNode().getLocalName()))
                return element;
        }
        return null;
    }

    private static Element getFirstElement(Node node)
    {
        // A null node gives null, and text or whitespace children are skipped.
        for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
                return (Element) child;
        }
        return null;
    }

    /**
     * A whole number is written without a fraction, so that integer parts take it.
     */
    private static String toText(Object value)
    {
        // For example, 3.0 becomes "3" and 2.5 stays "2.5". NaN is never equal to itself, so it is
        // written by String.valueOf.
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue()))
            return String.valueOf(((Number) value).longValue());
        return String.valueOf(value);
    }
}
