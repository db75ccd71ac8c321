/*
 * Starts three embedded gateways on the ColdFusion platform and a SOAP service, then checks their
 * answers to AMF requests built by GatewayServer. The first gateway gets the page engine servlet;
 * the two J2EE gateways each turn off one kind of adapter through an init parameter. Each test
 * reads either a decoded result or the description of an /onStatus body. All servers are shared by
 * every test and stopped once after the last one.
 */
package bririria;

import static org.junit.Assert.*;

import bririria.action.message.ActionMessage;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import coldfusion.engine.PageServlet;
import some.pkg.SoapCalc;

/**
 * The ColdFusion platforms, on the stand-in page engine: pages, components, server-side
 * scripts, web services, Java classes on J2EE and the logger.
 */
public class ColdFusionPlatformsTest
{
    private static GatewayServer coldFusion, j2ee, j2eeWithoutJava;
    private static String wsdl;

    @BeforeClass
    public static void start() throws Exception
    {
        // Init parameters are given as name, value pairs. One servlet holder serves both
        // extensions, so page and component calls reach the same engine.
        coldFusion = new GatewayServer("gateway.ServerPlatform", "ColdFusion");
        ServletHolder engine = new ServletHolder(PageServlet.class);
        coldFusion.app.addServlet(engine, "*.cfm");
        coldFusion.app.addServlet(engine, "*.cfc");
        // Each J2EE gateway disables one adapter family: this one the web service adapters, the
        // next the Java class adapters. The last two tests rely on that split.
        j2ee = new GatewayServer("gateway.ServerPlatform", "ColdFusion on J2EE", "DISABLE_CFWS_ADAPTERS", "true");
        j2eeWithoutJava = new GatewayServer("gateway.ServerPlatform", "ColdFusion on J2EE", "DISABLE_JAVA_ADAPTERS", "true");
        // The returned WSDL location becomes a target prefix: a target is that location, a dot and
        // the operation name, as in wsdl + ".add".
        wsdl = SoapCalc.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        coldFusion.stop();
        j2ee.stop();
        j2eeWithoutJava.stop();
    }

    @Test
    public void pagesAndComponentsReachThePageEngine() throws Exception
    {
        // The engine answers with a map of what it received. demo.pages.hello maps to
        // /demo/pages/hello.cfm, with the arguments and no method.
        Map page = (Map) coldFusion.result("demo.pages.hello", "Ann");
        assertEquals("/demo/pages/hello.cfm", page.get("page"));
        assertEquals(Arrays.asList("Ann"), page.get("arguments"));
        assertNull(page.get("method"));
        // The last dotted segment becomes the method of /demo/Account.cfc. The int 7 comes back as
        // 7.0 because AMF sends numbers as doubles.
        Map component = (Map) coldFusion.result("demo.Account.balance", 7);
        assertEquals("/demo/Account.cfc", component.get("page"));
        assertEquals("balance", component.get("method"));
        assertEquals(Arrays.asList(7.0), component.get("arguments"));
        // Two failing bodies go in one request, and each gets its own /onStatus answer, picked out
        // here by body index.
        ActionMessage answer = coldFusion.call(new Object[0], "demo.pages.missing", Arrays.asList(), "demo.Missing.balance", Arrays.asList());
        assertTrue(description(answer, 0).contains("No such service demo.pages"));
        assertTrue(description(answer, 1).contains("No such service demo.Missing"));
    }

    @Test
    public void namesTheFunctionThatAScriptLacks() throws Exception
    {
        ActionMessage answer = coldFusion.call(new Object[0], "demo.calc.median", Arrays.asList(1));
        // The description ends with the script path that demo.calc resolved to, /demo/calc.asr.
        assertTrue(description(answer, 0).endsWith(": The script /demo/calc.asr defines no function median."));
    }

    @Test
    public void callsWebServicesUnlessDisabled() throws Exception
    {
        // Adding 2 and 3 returns the string "5", not a number, so the service's answer is passed
        // on unconverted.
        assertEquals("5", coldFusion.result(wsdl + ".add", 2, 3));
        // A non-numeric argument and an unknown operation fail separately, each with its own
        // description.
        ActionMessage answer = coldFusion.call(new Object[0], wsdl + ".add", Arrays.asList("x", 3), wsdl + ".sub", Arrays.asList(2, 3));
        assertTrue(description(answer, 0).contains("not whole numbers"));
        assertTrue(description(answer, 1).contains("no operation sub"));
        // The same call on the gateway whose web service adapters are disabled finds no service.
        assertTrue(description(j2ee.call(new Object[0], wsdl + ".add", Arrays.asList(2, 3)), 0).contains("No such service"));
    }

    @Test
    public void callsJavaClassesOnJ2EEUnlessDisabled() throws Exception
    {
        assertEquals(5.0, j2ee.result("some.pkg.Calc.add", 2, 3));
        assertTrue(description(j2eeWithoutJava.call(new Object[0], "some.pkg.Calc.add", Arrays.asList(2, 3)), 0).contains("No such service"));
    }

    @Test
    public void logsToLog4jAndLeavesBrowsersUnredirected() throws Exception
    {
        StringWriter log = new StringWriter();
        // The adapter logs through log4j's coldfusion.flash logger. SimpleLayout writes the level
        // and then the message, which gives the "DEBUG - " prefix.
        org.apache.log4j.Logger.getLogger("coldfusion.flash").addAppender(new WriterAppender(new SimpleLayout(), log));
        coldFusion.result("demo.calc.add", 2, 3);
        assertTrue(log.toString(), log.toString().contains("DEBUG - Completed invocation of demo.calc.add through the CF SSAS Adapter"));
        // Redirects are turned off so that a 302 would show as such. On this platform a plain GET
        // of the gateway URL gets 200 instead.
        HttpURLConnection connection = (HttpURLConnection) new URL(coldFusion.url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Reads the description of a failing body. The cast fails if that body holds a result that is
     * not a map.
     */
    private static String description(ActionMessage answer, int body)
    {
        return (String) ((Map) answer.getBody(body).getData()).get("description");
    }
}
