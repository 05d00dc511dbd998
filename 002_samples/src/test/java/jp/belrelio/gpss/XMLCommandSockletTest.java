/*
 * Starts a server with one XMLCommandSocklet subclass and checks how each message is routed. The
 * name of the root element picks the cmd method. Unknown element names and text that is not XML
 * both go to cmdUndefined.
 */
package jp.belrelio.gpss;

import static org.junit.Assert.assertEquals;

import jp.belrelio.gpss.TestServer.Client;
import jp.belrelio.gpss.util.SimpleXMLCreator;

import org.junit.Rule;
import org.junit.Test;

public class XMLCommandSockletTest {
    @Rule
    public TestServer server = new TestServer();

    public static class EchoXML extends XMLCommandSocklet {
        /**
         * The send result is returned, so a failed send ends the connection.
         */
        public boolean cmdEcho(SocketProcessor client, SimpleXMLCreator xml, Object preProcessed) {
            return xml.send(client);
        }

        public boolean cmdUndefined(SocketProcessor client, String command, Object[] params) {
            return client.send("undefined " + command);
        }
    }

    @Test
    public void elementNameChoosesTheHandler() throws Exception {
        server.start("<socklet name=\"Xml\" class=\"jp.belrelio.gpss.XMLCommandSockletTest$EchoXML\"/>");
        Client c = server.connect("Xml");
        c.send("<echo a=\"1\" b=\"&amp;\"/>");
        // The element is written out again, with a space before "/>" and the ampersand escaped
        // once more.
        assertEquals("<echo a=\"1\" b=\"&amp;\" />", c.read());
        c.send("<jump/>");
        assertEquals("undefined jump", c.read());
        c.send("not xml");
        // Unparsable text reaches cmdUndefined with the whole message as the command.
        assertEquals("undefined not xml", c.read());
    }
}
