/*
 * Drives a DefaultSocklet with DummyClient objects instead of sockets, and checks the typed
 * attribute getters of DummyClient.
 */
package jp.belrelio.gpss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import jp.belrelio.gpss.system.DefaultSocklet;

import org.junit.Test;

public class DummyClientTest {

    @Test
    public void runsSockletLogicWithoutSocket() throws Exception {
        DefaultSocklet socklet = new DefaultSocklet();
        // init runs before any client is added; it takes deploy info named "Test", an empty
        // parameter list and a Progress.
        socklet.init(new SockletDeployInfo("Test"), new ArrayList(), new Progress());
        DummyClient a = new DummyClient(), b = new DummyClient();
        socklet.addClient(a);
        socklet.addClient(b);
        // Two clients created the same way still get different IDs.
        assertFalse(a.getClientID().equals(b.getClientID()));
        // The condition "id==" followed by an ID selects only that client.
        assertEquals(Arrays.asList(b), socklet.getClients("id==" + b.getClientID()));
        assertTrue(socklet.checkConnection(a));
        // The default socklet accepts "hello" and returns true, which keeps the connection open.
        assertTrue(socklet.doCommand(a, "hello"));
        socklet.disconnectAllClients("bye");
        assertTrue(a.isTerminated() && b.isTerminated());
    }

    @Test
    public void typedAttributes() throws Exception {
        DummyClient client = new DummyClient();
        client.setAttribute("i", 3);
        client.setAttribute("l", 4L);
        client.setAttribute("d", 0.5);
        client.setAttribute("b", true);
        assertEquals(3, client.getAttributeInt("i"));
        assertEquals(4L, client.getAttributeLong("l"));
        assertEquals(0.5, client.getAttributeDouble("d"), 0);
        assertTrue(client.getAttributeBoolean("b"));
        try {
            // An attribute stored as an int is not widened when read as a long; the getter throws
            // AttributeException.
            client.getAttributeLong("i");
            fail();
        } catch (AttributeException expected) {
        }
        try {
            // A missing attribute throws instead of returning a default value.
            client.getAttributeInt("missing");
            fail();
        } catch (AttributeException expected) {
        }
    }
}
