/*
 * Exercises Main and the system commands end to end. It covers startup errors, the default
 * socklet, parsing of the first command, notices, address checks, reload and restart, the
 * SystemCommander tool, and deploying a socklet compiled into the classes directory. Each test
 * starts its server through the TestServer rule, which shuts the server down afterward.
 */
package jp.belrelio.gpss.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

import javax.tools.ToolProvider;

import jp.belrelio.gpss.TestServer;
import jp.belrelio.gpss.TestServer.Client;

import org.junit.Rule;
import org.junit.Test;

public class MainTest {
    static final String HELLO = "<socklet name=\"Hello\" class=\"jp.belrelio.gpss.samples.chap1.HelloWorld\"/>";

    @Rule
    public TestServer server = new TestServer();

    /**
     * System.out is swapped for a UTF-8 buffer only while run executes and is restored in finally
     * even if run throws, so the Japanese message can be matched.
     */
    private static String printed(Runnable run) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void usageAndMissingConfig() throws Exception {
        String text = printed(() -> {
            // No arguments prints the usage, and a missing file prints a not-found message;
            // neither call starts a server, so the port stays free.
            Main.main(new String[0]);
            Main.main(new String[] {new File(server.dir, "none.xml").getPath()});
        });
        assertTrue(text.contains("Usage"));
        assertTrue(text.contains("初期設定ファイルが見つかりません。"));
        assertTrue(server.isFree());
    }

    @Test
    public void defaultSockletSendsToAllItsClients() throws Exception {
        // The body declares no socklet, only a log4j debug logger.
        server.start("<log4j><logger name=\"debuglogger\" mode=\"DEBUG\" file=\"@DIR@/logs/debug.log\"/></log4j>");
        // An empty name and the unknown name "Nobody" both reach the built-in default socklet,
        // which greets with "+OK".
        Client a = server.connect(""), b = server.connect("Nobody:x");
        assertEquals("+OK", a.read());
        assertEquals("+OK", b.read());
        a.send("hello");
        assertEquals("hello", a.read());
        assertEquals("hello", b.read());
        // The debug logger records each message as "command:" followed by the text.
        assertTrue(server.read("logs/debug.log").contains("command:hello"));
    }

    @Test
    public void configuredDefaultTakesUnknownNames() throws Exception {
        // A socklet named "Default" takes the place of the built-in one, so unknown names reach
        // HelloWorld.
        server.start(HELLO.replace("name=\"Hello\"", "name=\"Default\""));
        assertEquals("Hello! World.", server.connect("Nobody").read());
    }

    @Test
    public void initialCommandSetsUserPasswordAndParams() throws Exception {
        server.write("scripts/Who.js", "function onConnect(c){c.send(c.getUserName()+','+c.getPassword()+','"
                + "+c.getInitParams('k').size()+','+c.getInitParam('k')+','+c.getInitParam('j'));return true;}");
        server.start("<script extention=\"js\" dir=\"@DIR@/scripts\" class=\"jp.belrelio.gpss.system.RhinoJsSocklet\"/>");
        // "Who:ann:pw:k=1&k=2&j=3" splits into the socklet Who, served by Who.js, user ann,
        // password pw, and parameters separated by &; k repeats, so it has two values and
        // getInitParam gives the first.
        assertEquals("ann,pw,2,1,3", server.connect("Who:ann:pw:k=1&k=2&j=3").read());
    }

    @Test
    public void systemCommandsAndNotices() throws Exception {
        server.start(HELLO);
        Client sys = server.connect("SystemCommandSocklet");
        assertEquals("+OK", sys.read());
        sys.send("getSockletsList");
        // The list is "lst=" followed by name:clientCount pairs separated by commas, with Default
        // first.
        assertEquals("lst=Default:0,Hello:0", sys.read());
        sys.send("dance");
        assertEquals("-dance is not found.", sys.read());
        Client c = server.connect("Hello");
        // The system client gets a notice each time a socklet's client count changes.
        assertEquals("ntf=Hello:1", sys.read());
        c.close();
        assertEquals("ntf=Hello:0", sys.read());
        Socket cut = new Socket("127.0.0.1", server.port);
        // A raw socket sends only a NUL-terminated name and then an unterminated fragment; the
        // count rises on the name, and closing in mid-message lowers it again.
        cut.getOutputStream().write("Hello\0no end".getBytes("UTF-8"));
        assertEquals("ntf=Hello:1", sys.read());
        cut.close();
        assertEquals("ntf=Hello:0", sys.read());
    }

    @Test
    public void refusesAddressesNotAllowed() throws Exception {
        // An empty command element has no allow list, so even a connection from localhost is
        // refused.
        server.writeConfig("", HELLO);
        server.start();
        assertEquals("-Your connection is not allowed.", server.command("getSockletsList"));
    }

    @Test
    public void reloadAndRestartOneSocklet() throws Exception {
        server.start(HELLO);
        Client c = server.connect("Hello");
        assertEquals("Hello! World.", c.read());
        // reload replies with success, and the connected client receives nothing from it.
        assertEquals("+Reload config successfully!", server.command("reload"));
        assertEquals("+Restart socklet \"Hello\" successfully!", server.command("restart Hello"));
        // Restarting one socklet sends its goodbye to its clients and closes them; a new
        // connection is then greeted again.
        assertEquals("Good by...", c.read());
        assertNull(c.read());
        assertEquals("Hello! World.", server.connect("Hello").read());
    }

    @Test
    public void restartRedeploysFromTheConfig() throws Exception {
        server.start(HELLO);
        assertEquals("lst=Default:0,Hello:0", server.command("getSockletsList"));
        server.writeConfig("<command allow=\"127.0.0.1\"/>", HELLO.replace("name=\"Hello\"", "name=\"Hi\""));
        // A restart without a name gets no reply, because the server closes the connection and
        // redeploys from the rewritten config.
        assertNull(server.command("restart"));
        long end = System.currentTimeMillis() + 10000;
        String list = null;
        while (!"lst=Default:0,Hi:0".equals(list) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            try {
                // The port may be closed for a moment during the redeploy, so connection errors
                // are ignored and polling goes on until Hi appears or ten seconds pass.
                list = server.command("getSockletsList");
            } catch (IOException retry) {
            }
        }
        assertEquals("lst=Default:0,Hi:0", list);
    }

    @Test
    public void systemCommanderPrintsRepliesAndShutsDown() throws Exception {
        server.start(HELLO);
        Client c = server.connect("Hello");
        c.read();
        final String[] port = {String.valueOf(server.port), "getSockletsList"};
        // The count for Hello is 1 because c is still connected.
        assertEquals("+OK\nlst=Default:0,Hello:1\n", printed(() -> SystemCommander.main(port)));
        port[1] = "shutdown";
        // shutdown prints only the greeting because the server closes the connection; waitFree
        // then confirms that the port has been released.
        assertEquals("+OK\n", printed(() -> SystemCommander.main(port)));
        server.waitFree();
    }

    @Test
    public void deploysSockletsFromTheClassDirectory() throws Exception {
        File src = server.write("src/ext/Greeter.java", "package ext; import jp.belrelio.gpss.*;"
                + " public class Greeter extends GeneralSocklet {"
                + " public boolean checkConnection(SocketProcessor c){ c.send(getInitParam(\"greeting\") + getTimeout()); return true; }"
                + " public boolean doCommand(SocketProcessor c, String m){ return true; } }");
        new File(server.dir, "classes").mkdirs();
        // Greeter is compiled with the test's own classpath into the classes directory, which the
        // config's classpath attribute points to.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), "-d", server.dir + "/classes", src.getPath()));
        server.start("<socklet name=\"Greeter\" class=\"ext.Greeter\" timeout=\"60000\">"
                + "<init-param key=\"greeting\" value=\"hi\"/></socklet>"
                + "<socklet name=\"NotSocklet\" class=\"java.lang.String\"/>");
        // A class that is not a Socklet is not deployed, so only Greeter is listed.
        assertEquals("lst=Default:0,Greeter:0", server.command("getSockletsList"));
        // The reply joins the greeting init parameter and the timeout attribute.
        assertEquals("hi60000", server.connect("Greeter").read());
    }
}
