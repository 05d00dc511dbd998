/*
 * Checks the client-selection condition language against three clients added to one DefaultSocklet
 * in the order ann, bob, cy. Each client has a user name and a "room" init parameter. The results
 * come back in the order the clients were added.
 */
package jp.belrelio.gpss.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import jp.belrelio.gpss.DummyClient;
import jp.belrelio.gpss.Progress;
import jp.belrelio.gpss.SockletDeployInfo;
import jp.belrelio.gpss.system.DefaultSocklet;

import org.junit.Before;
import org.junit.Test;

public class FinderConditionTest {
    private DefaultSocklet socklet = new DefaultSocklet();
    private DummyClient ann, bob, cy;

    private DummyClient client(String name, String room) throws Exception {
        DummyClient client = new DummyClient();
        client.setUserName(name);
        client.addInitParam("room", room);
        socklet.addClient(client);
        return client;
    }

    @Before
    public void setUp() throws Exception {
        socklet.init(new SockletDeployInfo("Test"), new ArrayList(), new Progress());
        ann = client("ann", "1");
        bob = client("bob", "2");
        // cy's room value holds an ampersand, a space and double quotes, so quoting and escapes in
        // conditions can be checked.
        cy = client("cy", "a&b \"c\"");
        // Only ann has the flag attribute, which is what the null comparisons tell apart.
        ann.setAttribute("flag", "on");
    }

    @Test
    public void conditionRules() {
        assertEquals(Arrays.asList(ann, bob), socklet.getClients("username==ann|username==bob"));
        // The parentheses group the or before the and, so only bob passes both parts.
        assertEquals(Arrays.asList(bob), socklet.getClients("(p.room==1|p.room==2)&username!=ann"));
        assertEquals(Arrays.asList(bob, cy), socklet.getClients("username!=ann"));
        // Inside a quoted value, & is taken literally and &quot; stands for a double quote.
        assertEquals(Arrays.asList(cy), socklet.getClients("p.room==\"a&b &quot;c&quot;\"&username==cy"));
        // ==null matches the clients that have no such attribute.
        assertEquals(Arrays.asList(bob, cy), socklet.getClients("a.flag==null"));
        assertEquals(Arrays.asList(ann), socklet.getClients("a.flag!=null"));
        assertEquals(Arrays.asList(bob), socklet.getClients("id==" + bob.getClientID()));
    }

    @Test
    public void nullConditionSelectsNobody() {
        // A null condition selects an empty list, not every client.
        assertEquals(new ArrayList(), socklet.getClients((String) null));
    }
}
