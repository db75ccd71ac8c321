/*
 * Runs one gateway with LOG_LEVEL debug on the default platform and drives it with AMF requests.
 * It checks calls to Java classes, value round trips, per-body failures, service descriptions,
 * sessions, paged record sets, debug events, the browser redirect, the client address check and
 * logging. Answers are matched by each body's /n/onResult or /n/onStatus target URI. Tests that
 * capture System.out or System.err restore the stream in finally, so a failing call cannot leave
 * later tests writing into a buffer.
 */
package bririria;

import static org.junit.Assert.*;

import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.io.ASObject;
import bririria.util.CaseInsensitiveMap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * What the gateway does on the generic platform, through GatewayServlet as web.xml maps it.
 */
public class GatewayServletTest
{
    /**
     * Shared by every test and started once. The session and paging tests follow the session URL
     * the gateway returns.
     */
    private static GatewayServer server;
    /**
     * Passed when a request carries no AMF headers; GatewayServer.request then writes a header
     * count of 0.
     */
    private static final Object[] NO_HEADERS = {};

    @BeforeClass
    public static void start() throws Exception
    {
        server = new GatewayServer("LOG_LEVEL", "debug");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    @Test
    public void callsAPublicClass() throws Exception
    {
        // 2 and 3 are sent as AMF numbers, and the sum comes back as the double 5.0.
        assertEquals(5.0, server.result("some.pkg.Calc.add", 2, 3));
    }

    @Test
    public void valuesComeBackEqual() throws Exception
    {
        // 70000 characters of é encode to 140000 bytes of UTF-8, more than a two-byte length field
        // can describe.
        char[] longText = new char[70000];
        Arrays.fill(longText, 'é');
        ASObject typed = new ASObject("some.Type");
        typed.put("n", 1.0);
        CaseInsensitiveMap ecma = new CaseInsensitiveMap();
        ecma.put("Key", "v");
        // Each value must come back equal to what was sent. The values cover short and long
        // strings, a number, a boolean, null, a date, nested lists, an untyped and a typed object,
        // and a case-insensitive map.
        Object[] values = { "short", new String(longText), 2.5, true, null, new Date(1700000000000L),
            Arrays.asList(1.0, "a", Arrays.asList(2.0)), new ASObject(), typed, ecma };
        for (Object value : values)
            assertEquals(value, server.result("some.pkg.Calc.echo", value));
        // Equality alone does not prove that the class name or the map class survived, so both are
        // checked separately.
        assertEquals("some.Type", ((ASObject) server.result("some.pkg.Calc.echo", typed)).getType());
        assertTrue(server.result("some.pkg.Calc.echo", ecma) instanceof CaseInsensitiveMap);

        // Document has no value equality, so the echoed XML is checked through one attribute's
        // value instead.
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<a><b x='1'>t</b></a>")));
        Document answer = (Document) server.result("some.pkg.Calc.echo", xml);
        assertEquals("1", answer.getDocumentElement().getElementsByTagName("b").item(0).getAttributes().item(0).getNodeValue());

        // [[{a: 1}, reference 2]]: the reference is to the object, the outer lists being 0 and 1
        byte[] references = { 10, 0, 0, 0, 1, 10, 0, 0, 0, 2, 3, 0, 1, 'a', 0, 0x3f, (byte) 0xf0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 7, 0, 2 };
        // The bytes are written as they are, bypassing DataOutput. Equal items in the echoed list
        // show that the reference was resolved to the same object.
        List echoed = (List) server.call(NO_HEADERS, "some.pkg.Calc.echo", references).getBody(0).getData();
        assertEquals(echoed.get(0), echoed.get(1));
        assertEquals(1.0, ((Map) echoed.get(0)).get("a"));
    }

    @Test
    public void failuresAnswerOnStatusAndTheOtherBodiesAnswer() throws Exception
    {
        // The first three bodies fail: an unknown service, a method that throws, and a raw value
        // the gateway reports as unsupported. The fourth body still runs and answers 3.0.
        ActionMessage answer = server.call(NO_HEADERS, "no.such.Service.f", Arrays.asList(),
                "some.pkg.Calc.fail", Arrays.asList("the test"), "some.pkg.Calc.echo", new byte[] { 13 },
                "some.pkg.Calc.add", Arrays.asList(1, 2));
        assertEquals(4, answer.getBodyCount());
        for (int i = 0; i < 3; i++)
            assertEquals("/" + (i + 1) + "/onStatus", answer.getBody(i).getTargetURI());
        assertTrue(description(answer.getBody(0)).contains("no.such.Service"));
        assertTrue(description(answer.getBody(1)).contains("failed because the test"));
        // The details field holds the thrown exception, here naming IllegalStateException.
        assertTrue(((String) ((Map) answer.getBody(1).getData()).get("details")).contains("IllegalStateException"));
        assertTrue(description(answer.getBody(2)).contains("Unsupported"));
        assertEquals("/4/onResult", answer.getBody(3).getTargetURI());
        assertEquals(3.0, answer.getBody(3).getData());
    }

    @Test
    public void describesAService() throws Exception
    {
        // With a DescribeService header of null value, the body's answer describes the target's
        // class instead of calling add. That is why an empty argument list is enough.
        ActionMessage answer = server.call(new Object[] { "DescribeService", null }, "some.pkg.Calc.add", Arrays.asList());
        Map description = (Map) answer.getBody(0).getData();
        assertEquals("some.pkg.Calc", description.get("name"));
        String functions = description.get("functions").toString();
        assertTrue(functions, functions.contains("name=add") && functions.contains("name=paged"));
        // Methods inherited from Object, such as hashCode, are not listed as functions.
        assertFalse(functions.contains("hashCode"));
    }

    @Test
    public void aSessionKeepsItsBeanThroughTheGatewayUrl() throws Exception
    {
        // All three calls in one request reach the same Counter, which answers 1, 2 and 3.
        ActionMessage answer = server.call(NO_HEADERS, "some.pkg.Counter.next", Arrays.asList(),
                "some.pkg.Counter.next", Arrays.asList(), "some.pkg.Counter.next", Arrays.asList());
        for (int i = 0; i < 3; i++)
        {
            assertEquals("/" + (i + 1) + "/onResult", answer.getBody(i).getTargetURI());
            assertEquals(i + 1.0, answer.getBody(i).getData());
        }
        // The request started a session, so the gateway adds exactly one AppendToGatewayUrl header
        // carrying the session id.
        assertEquals(1, answer.getHeaders().size());
        String suffix = (String) answer.getHeader("AppendToGatewayUrl").getData();
        assertTrue(suffix.startsWith(";jsessionid="));
        // Posting to the URL with that suffix rejoins the session. The counter goes on to 4, and
        // no header is sent this time.
        answer = GatewayServer.read(GatewayServer.post(server.url + suffix,
                GatewayServer.request(NO_HEADERS, "some.pkg.Counter.next", Arrays.asList())));
        assertEquals(4.0, answer.getBody(0).getData());
        assertEquals(0, answer.getHeaders().size());
    }

    @Test
    public void answersResultSetsAndPagesThem() throws Exception
    {
        // A 3-row result comes back as an ASObject. Its serverInfo holds each row as a list in
        // column order, plus the column names.
        Map serverInfo = (Map) ((ASObject) server.result("some.pkg.Calc.rows", 3)).get("serverInfo");
        assertEquals(Arrays.asList(Arrays.asList(1.0, "row1"), Arrays.asList(2.0, "row2"), Arrays.asList(3.0, "row3")),
                serverInfo.get("initialData"));
        assertEquals(Arrays.asList("id", "name"), serverInfo.get("columnNames"));

        // paged(5) sends only 2 of its 5 rows at first, together with totalCount 5 and an id for
        // fetching the rest.
        ActionMessage answer = server.call(NO_HEADERS, "some.pkg.Calc.paged", Arrays.asList(5));
        ASObject recordSet = (ASObject) answer.getBody(0).getData();
        assertEquals("RecordSet", recordSet.getType());
        serverInfo = (Map) recordSet.get("serverInfo");
        assertEquals(2, ((List) serverInfo.get("initialData")).size());
        assertEquals(5.0, serverInfo.get("totalCount"));
        String id = (String) serverInfo.get("id");
        // The pageable set lives in the session, so later fetches must go to the session URL.
        String url = server.url + answer.getHeader("AppendToGatewayUrl").getData();

        // getRecords takes the id, a first row and a count. Starting at 3 for 2 rows gives row3
        // and row4, so rows are numbered from 1.
        Map page = (Map) GatewayServer.read(GatewayServer.post(url, GatewayServer.request(NO_HEADERS,
                "PageableResultSet.getRecords", Arrays.asList(id, 3, 2)))).getBody(0).getData();
        assertEquals(Arrays.asList(Arrays.asList(3.0, "row3"), Arrays.asList(4.0, "row4")), page.get("Page"));
        // After release in the same request, a fetch for that id answers null instead of failing.
        answer = GatewayServer.read(GatewayServer.post(url, GatewayServer.request(NO_HEADERS,
                "PageableResultSet.release", Arrays.asList(id), "PageableResultSet.getRecords", Arrays.asList(id, 3, 2))));
        assertNull(answer.getBody(1).getData());

        // lost returns a set whose later fetch fails. The error's message reaches the /onStatus
        // description.
        answer = server.call(NO_HEADERS, "some.pkg.Calc.lost", Arrays.asList(5));
        id = (String) ((Map) ((ASObject) answer.getBody(0).getData()).get("serverInfo")).get("id");
        url = server.url + answer.getHeader("AppendToGatewayUrl").getData();
        MessageBody failure = GatewayServer.read(GatewayServer.post(url, GatewayServer.request(NO_HEADERS,
                "PageableResultSet.getRecords", Arrays.asList(id, 3, 2)))).getBody(0);
        assertEquals("/1/onStatus", failure.getTargetURI());
        assertTrue(((Map) failure.getData()).get("description").toString().contains("the database is gone"));
    }

    @Test
    public void aDebugHeaderAddsTheEventsOfItsOptions() throws Exception
    {
        CaseInsensitiveMap options = new CaseInsensitiveMap();
        options.put("amf", true);
        // With amf set in the debug header's options, an /onDebugEvents body comes before the
        // result, which makes two bodies.
        ActionMessage answer = server.call(new Object[] { "amf_server_debug", options }, "some.pkg.Calc.add", Arrays.asList(2, 3));
        assertEquals(2, answer.getBodyCount());
        MessageBody debug = answer.getBody(0);
        assertEquals("/1/onDebugEvents", debug.getTargetURI());
        // The events are a list inside a list. The first event is the method call and the second
        // carries the result 5.0.
        List events = (List) ((List) debug.getData()).get(0);
        assertEquals("AmfMethodCall", ((Map) events.get(0)).get("type"));
        assertEquals(5.0, ((Map) events.get(1)).get("data"));

        // Turning amf off leaves only the result body.
        options.put("amf", false);
        answer = server.call(new Object[] { "amf_server_debug", options }, "some.pkg.Calc.add", Arrays.asList(2, 3));
        assertEquals(1, answer.getBodyCount());
    }

    @Test
    public void aBrowserIsRedirectedToTheIndexPage() throws Exception
    {
        // Redirects are not followed, so the 302 to index.html that a plain GET receives can be
        // seen.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        assertTrue(location.endsWith("/flashservices/index.html"));
        // The \A delimiter makes the Scanner read the whole page as one token.
        String page = new Scanner(new URL(location).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("gateway"));
    }

    @Test
    public void theEvaluationEditionServesOnlyThisMachine() throws Exception
    {
        byte[] request = GatewayServer.request(NO_HEADERS, "some.pkg.Calc.add", Arrays.asList(2, 3));
        // A forwarded address other than this machine's gets an /onStatus denial. The same bytes
        // posted without the header succeed.
        MessageBody denied = GatewayServer.read(GatewayServer.post(server.url, request, "X-Forwarded-For", "198.51.100.7")).getBody(0);
        assertEquals("/1/onStatus", denied.getTargetURI());
        assertTrue(description(denied).contains("Request denied"));
        assertEquals(5.0, GatewayServer.read(GatewayServer.post(server.url, request)).getBody(0).getData());
    }

    @Test
    public void logsEachInvocationWithItsAdapterAndTime() throws Exception
    {
        // The invocation log goes to System.out, which is swapped and then restored in finally
        // even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try
        {
            server.result("some.pkg.Calc.add", 2, 3);
        }
        finally
        {
            System.setOut(out);
        }
        // (?s) lets .* match across line breaks. The time is whatever digits come before " ms".
        assertTrue(log.toString(), log.toString().matches("(?s).*some.pkg.Calc.add through the Java Adapter in \\d+ ms.*"));
    }

    @Test
    public void anUnreadableRequestLogsItsCause() throws Exception
    {
        // The reading error goes to System.err, not into an answer. getResponseCode only forces
        // the request to be sent.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try
        {
            // the body's value is a reference to object 5, which the request does not hold
            GatewayServer.post(server.url, GatewayServer.request(NO_HEADERS, "some.pkg.Calc.echo", new byte[] { 7, 0, 5 })).getResponseCode();
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(log.toString(), log.toString().contains("Invalid object reference: 5"));
        // The log must name the bad reference rather than show a NullPointerException.
        assertFalse(log.toString(), log.toString().contains("NullPointerException"));
    }

    /**
     * Works only on bodies whose data is a map, as failure bodies are here.
     */
    private static String description(MessageBody body)
    {
        return (String) ((Map) body.getData()).get("description");
    }
}
