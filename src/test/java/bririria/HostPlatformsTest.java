/*
 * Starts a JRun and an Iliad gateway, with each platform's login set in system properties before
 * either gateway starts. Tests call MBean operations, functions of server-side scripts, logins,
 * loggers and the address check on each platform. Failures are read from the description of the
 * first answer body.
 */
package bririria;

import static org.junit.Assert.*;

import bririria.action.message.ActionMessage;
import bririria.io.ASObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JRun and Iliad platforms, on their stand-in kernels: MBeans, server-side scripts,
 * logins and loggers.
 */
public class HostPlatformsTest
{
    private static GatewayServer jrun, iliad;

    @BeforeClass
    public static void start() throws Exception
    {
        // The two platforms get different accounts, so a login valid on JRun is refused on Iliad.
        System.setProperty("jrun.user", "ann");
        System.setProperty("jrun.password", "secret");
        System.setProperty("iliad.user", "bob");
        System.setProperty("iliad.password", "pw");
        jrun = new GatewayServer("gateway.ServerPlatform", "JRun");
        iliad = new GatewayServer("gateway.ServerPlatform", "Iliad");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        jrun.stop();
        iliad.stop();
    }

    @Test
    public void callsMBeanOperations() throws Exception
    {
        // The target is an MBean object name followed by an operation. gc returns void, which
        // arrives as null.
        assertNull(jrun.result("java.lang:type=Memory.gc"));
        // No thread has the id Long.MAX_VALUE, so getThreadCpuTime returns -1, which arrives as
        // the double -1.0.
        assertEquals(-1.0, iliad.result("java.lang:type=Threading.getThreadCpuTime", Long.MAX_VALUE));
        assertTrue(description(jrun.call(new Object[0], "java.lang:type=Nothing.gc", Arrays.asList())).contains("No such service"));
    }

    @Test
    public void callsFunctionsOfServerSideScripts() throws Exception
    {
        assertEquals(5.0, jrun.result("demo.calc.add", 2, 3));
        // The key nothing is present with a null value; containsKey tells it apart from a missing
        // key.
        ASObject pairs = (ASObject) iliad.result("demo.calc.pairs", Arrays.asList("a", "b"));
        assertEquals(2.0, pairs.get("count"));
        assertEquals(Arrays.asList(Arrays.asList(0.0, "a"), Arrays.asList(1.0, "b")), pairs.get("pairs"));
        assertTrue(pairs.containsKey("nothing"));
        assertNull(pairs.get("nothing"));
        // An error raised in the script shows its message in the description.
        assertTrue(description(jrun.call(new Object[0], "demo.calc.bad", Arrays.asList(7))).contains("bad input 7"));
    }

    @Test
    public void credentialsGoThroughThePlatformsSecurityManager() throws Exception
    {
        // Each platform checks the Credentials header before the call. The right pair lets add
        // answer 5.0.
        assertEquals(5.0, login(jrun, "ann", "secret").getBody(0).getData());
        assertTrue(description(login(jrun, "ann", "wrong")).contains("Authentication failed for user ann"));
        assertEquals(5.0, login(iliad, "bob", "pw").getBody(0).getData());
        assertTrue(description(login(iliad, "ann", "secret")).contains("Authentication failed for user ann"));
        // A gateway with no settings uses the generic platform, which refuses any credentials. It
        // is not shared, so it is stopped in finally.
        GatewayServer generic = new GatewayServer();
        try
        {
            assertTrue(description(login(generic, "ann", "secret")).contains("this platform has no security"));
        }
        finally
        {
            generic.stop();
        }
    }

    @Test
    public void logsThroughThePlatformsLoggerAndTheLicenceSkipsJRun() throws Exception
    {
        byte[] request = GatewayServer.request(new Object[0], "demo.calc.add", Arrays.asList(2, 3));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try
        {
            // With a forwarded outside address, JRun serves the request but Iliad denies it. Each
            // logs to System.out with its own prefix.
            assertEquals(5.0, GatewayServer.read(GatewayServer.post(jrun.url, request, "X-Forwarded-For", "198.51.100.7")).getBody(0).getData());
            assertTrue(description(GatewayServer.read(GatewayServer.post(iliad.url, request, "X-Forwarded-For", "198.51.100.7"))).contains("Request denied"));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().contains("JRun debug: Completed invocation of demo.calc.add through the SSAS Adapter"));
        assertTrue(log.toString(), log.toString().contains("Iliad info: bririria.util.RequestDeniedException"));
    }

    /**
     * Sends one add call with a Credentials header whose ASObject holds userid and password.
     */
    private static ActionMessage login(GatewayServer server, String user, String password) throws Exception
    {
        ASObject credentials = new ASObject();
        credentials.put("userid", user);
        credentials.put("password", password);
        return server.call(new Object[] { "Credentials", credentials }, "demo.calc.add", Arrays.asList(2, 3));
    }

    private static String description(ActionMessage answer)
    {
        return (String) ((Map) answer.getBody(0).getData()).get("description");
    }
}
