/*
 * Runs each sample socklet in a real server started by the TestServer rule and talks to it over
 * sockets. The first string a client sends has the form "Name:user:password:params". Each test
 * checks the exact strings a sample sends back.
 */
package jp.belrelio.gpss.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.belrelio.gpss.TestServer;
import jp.belrelio.gpss.TestServer.Client;

import org.junit.Rule;
import org.junit.Test;

public class SamplesTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void helloWorld() throws Exception {
        server.start("<socklet name=\"Hello\" class=\"jp.belrelio.gpss.samples.chap1.HelloWorld\"/>");
        // Each client receives the greeting as soon as it connects.
        Client a = server.connect("Hello"), b = server.connect("Hello");
        assertEquals("Hello! World.", a.read());
        assertEquals("Hello! World.", b.read());
        a.send("hi");
        assertEquals("hi", a.read());
        // A message from one client is broadcast to every client, the sender included.
        assertEquals("hi", b.read());
        b.close();
        // Closing b sends a notice to the clients that remain.
        assertEquals("A client went away...", a.read());
    }

    @Test
    public void sockletTemplateRefusesEveryClient() throws Exception {
        server.start("<socklet name=\"Template\" class=\"jp.belrelio.gpss.samples.SockletTemplate\"/>");
        // The template refuses the connection: the server closes it without sending anything, so
        // read returns null.
        assertNull(server.connect("Template").read());
    }

    @Test
    public void basicChatSendsToTheRoom() throws Exception {
        server.start("<socklet name=\"BasicChat\" class=\"jp.belrelio.gpss.samples.BasicChat\"/>");
        // "room=r1" after the empty password becomes an init parameter, and the chat uses it to
        // pick recipients.
        Client kim = server.connect("BasicChat:kim::room=r1");
        assertEquals("kimさんが参加しました", kim.read());
        Client lee = server.connect("BasicChat:lee::room=r1");
        // A join is announced to everyone already in the room and to the newcomer.
        assertEquals("leeさんが参加しました", kim.read());
        assertEquals("leeさんが参加しました", lee.read());
        Client max = server.connect("BasicChat:max::room=r2");
        assertEquals("maxさんが参加しました", max.read());
        kim.send("a&b");
        // The sent text is escaped into the command attribute, and the test attribute holds an XML
        // fragment escaped once.
        String message = "<message command=\"a&amp;b\" test=\"&lt;test val=&quot;test&quot; /&gt;\" />";
        assertEquals(message, kim.read());
        assertEquals(message, lee.read());
        max.send("yo");
        // max is alone in r2, so he gets only his own message.
        assertTrue(max.read().startsWith("<message command=\"yo\""));
    }

    @Test
    public void controledChatRoomsLogAndAdministrator() throws Exception {
        server.start("<socklet name=\"Chat\" class=\"jp.belrelio.gpss.samples.ContoroledChatSample\">"
                + "<logger mode=\"INFO\" file=\"@DIR@/logs/chat.log\" encoding=\"UTF-8\" layoutPattern=\"%m%n\"/></socklet>");
        Client dan = server.connect("Chat:dan::room=r1");
        assertEquals("+OK welcome user \"dan\"", dan.read());
        Client dan2 = server.connect("Chat:dan::room=r1");
        // A second login with a name that is already present is refused, and the connection is
        // then closed.
        assertEquals("-Login failure user \"dan\"", dan2.read());
        assertNull(dan2.read());
        Client eve = server.connect("Chat:eve::room=r1");
        assertEquals("+OK welcome user \"eve\"", eve.read());
        // Entry into a room is announced to those already in it.
        assertEquals("eveさんがr1に入室しました", dan.read());
        Client fay = server.connect("Chat:fay::room=r2");
        assertEquals("+OK welcome user \"fay\"", fay.read());
        eve.send("text");
        assertEquals("eve : text", dan.read());
        assertEquals("eve : text", eve.read());
        fay.send("x");
        // fay, alone in r2, receives only her own line.
        assertEquals("fay : x", fay.read());
        // The socklet's own logger writes "room,user,text" into its separate log file.
        assertTrue(server.read("logs/chat.log").contains("r1,eve,text"));
        // The "_Admin" name reaches the admin side of the same sample, and its list reply counts
        // the members of each room.
        Client admin = server.connect("Chat_Admin");
        assertEquals("+OK welcome", admin.read());
        admin.send("list");
        assertEquals("<rooms><room name=\"r1\" members=\"2\" /><room name=\"r2\" members=\"1\" /></rooms>", admin.read());
    }

    @Test
    public void simpleChatRefusesSameNameAndSendsToTheRoom() throws Exception {
        server.start("<socklet name=\"SimpleChat\" class=\"jp.belrelio.gpss.samples.chap5.SimpleChatSocklet\"/>");
        Client ann = server.connect("SimpleChat:ann::room=a");
        assertEquals("+Welcome", ann.read());
        Client ann2 = server.connect("SimpleChat:ann::room=a");
        assertEquals("-Login failure", ann2.read());
        assertNull(ann2.read());
        // The same name is accepted again when it joins a different room.
        Client annB = server.connect("SimpleChat:ann::room=b");
        assertEquals("+Welcome", annB.read());
        Client bo = server.connect("SimpleChat:bo::room=a");
        assertEquals("+Welcome", bo.read());
        // ann in room a gets a join notice with command 1; annB in room b gets none.
        assertEquals("<message command=\"1\" user=\"bo\" />", ann.read());
        bo.send("@chat: hello");
        // The "@chat: " prefix is removed, and the rest becomes element content with command 2.
        assertEquals("<message command=\"2\" user=\"bo\">hello</message>", ann.read());
        assertEquals("<message command=\"2\" user=\"bo\">hello</message>", bo.read());
        bo.send("@chat: <b>&");
        // Content text is escaped like an attribute value.
        assertEquals("<message command=\"2\" user=\"bo\">&lt;b&gt;&amp;</message>", ann.read());
        annB.send("@chat: hi");
        assertEquals("<message command=\"2\" user=\"ann\">hi</message>", annB.read());
    }
}
