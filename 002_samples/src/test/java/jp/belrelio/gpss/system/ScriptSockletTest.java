/*
 * Tests socklets written in script: each test writes script files into the TestServer folder,
 * starts the server with a script config element, and connects clients as "Name:user" to check
 * their replies. The tests cover a Rhino echo script, a socklet that a script adds from another
 * file, a restart that reads the changed file, three clients at once, and FESI scripts with and
 * without handlers.
 */
package jp.belrelio.gpss.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.belrelio.gpss.TestServer;
import jp.belrelio.gpss.TestServer.Client;

import org.junit.Rule;
import org.junit.Test;

public class ScriptSockletTest {
    /**
     * Files ending in js under the scripts folder are served by RhinoJsSocklet.
     */
    static final String RHINO = "<script extention=\"js\" dir=\"@DIR@/scripts\" class=\"jp.belrelio.gpss.system.RhinoJsSocklet\"/>";

    @Rule
    public TestServer server = new TestServer();

    /**
     * For script("v1"), user ann is greeted "v1 ann" and the command x is answered "v1:x".
     */
    private static String script(String version) {
        return "function onConnect(client){client.send('" + version + " '+client.getUserName());return true;}\n"
                + "function onCommand(client,command){client.send('" + version + ":'+command);return true;}\n";
    }

    @Test
    public void rhinoScriptAnswersAndRestartsFromItsFile() throws Exception {
        // onInit adds a second socklet, "Linked", from linked.js, whose onCommand and
        // onSockletLink throw.
        server.write("scripts/Echo.js", script("v1")
                + "function onInit(links){application.addScriptSocklet(links,'Linked','@DIR@/linked.js');}");
        server.write("linked.js", "function onConnect(client){client.send('linked '+client.getUserName());return true;}\n"
                + "function onCommand(client,command){throw command;}\nfunction onSockletLink(from){throw 'no';}");
        server.start(RHINO);
        Client c = server.connect("Echo:ann");
        assertEquals("v1 ann", c.read());
        c.send("x");
        assertEquals("v1:x", c.read());
        Client linked = server.connect("Linked:bob");
        assertEquals("linked bob", linked.read());
        linked.send("x");
        // When the script's onCommand throws, the client reads no reply, and the log must not show
        // an IllegalStateException.
        assertNull(linked.read());
        assertFalse(server.read("logs/gpss.log").contains("IllegalStateException"));
        // The file is rewritten before the restart, so the "v2 cy" greeting shows that the restart
        // loaded the new file.
        server.write("scripts/Echo.js", script("v2"));
        assertEquals("+Restart socklet \"Echo\" successfully!", server.command("restart Echo"));
        assertEquals("v2 cy", server.connect("Echo:cy").read());
    }

    @Test
    public void rhinoScriptServesClientsAtOnce() throws Exception {
        server.write("scripts/Echo.js", script("v1"));
        server.start(RHINO);
        ExecutorService pool = Executors.newFixedThreadPool(3);
        List<Future<String>> results = new ArrayList<Future<String>>();
        for (int n = 0; n < 3; n++) {
            final Client c = server.connect("Echo:u" + n);
            // Each client makes 200 round trips on its own thread and returns the first index
            // whose reply did not match, so a lost or mixed-up reply fails its get.
            results.add(pool.submit(() -> {
                c.read();
                for (int i = 0; i < 200; i++) {
                    c.send("x" + i);
                    if (!("v1:x" + i).equals(c.read())) return "lost at " + i;
                }
                return "all";
            }));
        }
        for (Future<String> result : results) assertEquals("all", result.get());
        pool.shutdown();
    }

    @Test
    public void fesiScriptsAnswerAndFallBackToDefaults() throws Exception {
        server.write("fesi/Full.fjs", script("fesi"));
        // Bare.fjs is empty, and the asserts below expect the default behaviour: each connection
        // is greeted "+OK", and a line sent by one client reaches both.
        server.write("fesi/Bare.fjs", "");
        server.start("<script extention=\"fjs\" dir=\"@DIR@/fesi\" class=\"jp.belrelio.gpss.system.FesiJsSocklet\"/>");
        Client c = server.connect("Full:ann");
        assertEquals("fesi ann", c.read());
        c.send("x");
        assertEquals("fesi:x", c.read());
        Client a = server.connect("Bare"), b = server.connect("Bare");
        assertEquals("+OK", a.read());
        assertEquals("+OK", b.read());
        a.send("hi");
        assertEquals("hi", a.read());
        assertEquals("hi", b.read());
    }
}
