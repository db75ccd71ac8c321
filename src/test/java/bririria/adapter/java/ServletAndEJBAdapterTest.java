/*
 * Runs a default gateway with two servlets added to its web application. It calls those servlets,
 * an EJB and unknown targets through AMF. A servlet target is the context name flashservices, a
 * dot and the servlet's registered name. An EJB target is a name such as ejb/Calc, a dot and the
 * method.
 */
package bririria.adapter.java;

import static org.junit.Assert.*;

import bririria.GatewayServer;
import bririria.action.message.ActionMessage;
import bririria.util.CaseInsensitiveMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import some.pkg.EchoServlet;
import some.pkg.TraceServlet;

public class ServletAndEJBAdapterTest
{
    private static GatewayServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new GatewayServer();
        // Each servlet is registered under a name, and the gateway finds it by that name.
        server.app.addServlet(new ServletHolder("EchoServlet", EchoServlet.class), "/echo");
        server.app.addServlet(new ServletHolder("TraceServlet", TraceServlet.class), "/trace");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    @Test
    public void callsAServletOfTheWebApplication() throws Exception
    {
        // The number 2 arrives as a double, so the servlet's reply reads a/2.0.
        assertEquals("a/2.0", server.result("flashservices.EchoServlet", "a", 2));
    }

    @Test
    public void aServletTracesWhenTheDebugHeaderAsks() throws Exception
    {
        CaseInsensitiveMap options = new CaseInsensitiveMap();
        options.put("trace", true);
        // With trace set in the debug header, the servlet's trace text comes back as a Trace event
        // in an /onDebugEvents body before the result.
        ActionMessage answer = server.call(new Object[] { "amf_server_debug", options }, "flashservices.TraceServlet", Arrays.asList("hello"));
        assertEquals("/1/onDebugEvents", answer.getBody(0).getTargetURI());
        Map event = (Map) ((List) ((List) answer.getBody(0).getData()).get(0)).get(0);
        assertEquals("Trace", event.get("type"));
        assertEquals("traced hello", event.get("data"));

        options.put("trace", false);
        answer = server.call(new Object[] { "amf_server_debug", options }, "flashservices.TraceServlet", Arrays.asList("hello"));
        assertEquals(1, answer.getBodyCount());
    }

    @Test
    public void callsAnEJBThroughItsHome() throws Exception
    {
        assertEquals(5.0, server.result("ejb/Calc.add", 2, 3));
    }

    @Test
    public void iPlanetCallsNoEJBs() throws Exception
    {
        // On the iPlanet platform the same EJB call reports no such service. This gateway is not
        // shared, so it is stopped in finally.
        GatewayServer iPlanet = new GatewayServer("gateway.ServerPlatform", "iPlanet");
        try
        {
            Map error = (Map) iPlanet.call(new Object[0], "ejb/Calc.add", Arrays.asList(2, 3)).getBody(0).getData();
            assertTrue(error.get("description").toString().contains("No such service"));
        }
        finally
        {
            iPlanet.stop();
        }
    }

    @Test
    public void unknownServletsAndHomesAreNoSuchService() throws Exception
    {
        // The first four bodies fail: an unknown servlet name, a wrong context prefix, an unknown
        // EJB name and an unknown method. The fifth body still answers 3.0.
        ActionMessage answer = server.call(new Object[0], "flashservices.NoSuchServlet", Arrays.asList(),
                "nowhere.EchoServlet", Arrays.asList(), "ejb/None.add", Arrays.asList(2, 3),
                "ejb/Calc.nothing", Arrays.asList(), "some.pkg.Calc.add", Arrays.asList(1, 2));
        for (int i = 0; i < 4; i++)
            assertTrue(((Map) answer.getBody(i).getData()).get("description").toString().contains("No such service"));
        assertEquals(3.0, answer.getBody(4).getData());
    }
}
