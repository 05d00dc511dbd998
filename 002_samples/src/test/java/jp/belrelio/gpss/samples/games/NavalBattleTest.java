/*
 * Plays the NavalBattle sample over sockets. Commands take the form "name:args", and each player
 * joins the area given by the AREA parameter. An admin connection lists the areas with their user
 * counts.
 */
package jp.belrelio.gpss.samples.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.belrelio.gpss.TestServer;
import jp.belrelio.gpss.TestServer.Client;

import org.junit.Rule;
import org.junit.Test;

public class NavalBattleTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void colonCommandsReachTheHandlers() throws Exception {
        server.start("<socklet name=\"NavalBattle\" class=\"jp.belrelio.gpss.samples.games.NavalBattle\"/>");
        Client bob = server.connect("NavalBattle:bob::AREA=sea");
        assertEquals("+OK welcome user \"bob\"", bob.read());
        bob.send("init");
        // The init reply echoes the area and name, gives point 100, and places the ship at some
        // numeric position.
        assertTrue(bob.read().matches("<INIT point=\"100\" area=\"sea\" name=\"bob\" x=\"\\d+\" y=\"\\d+\" />"));
        // "dance" has no handler and gets no reply, so the next string read is the reply to move.
        bob.send("dance");
        bob.send("move:3,4");
        assertEquals("<MOVE x=\"3\" y=\"4\" />", bob.read());

        Client amy = server.connect("NavalBattle:amy::AREA=sea");
        assertEquals("+OK welcome user \"amy\"", amy.read());
        amy.send("move:10,10");
        assertEquals("<MOVE x=\"10\" y=\"10\" />", amy.read());
        amy.send("fire:3,4");
        // readUntil skips other messages; a shot at bob's position reports hit="1".
        assertTrue(amy.readUntil("<FIRE_RESULT").contains("hit=\"1\""));
        // The player who was hit receives a NOTIFY message carrying status 16.
        assertTrue(bob.readUntil("<NOTIFY point=").contains("status=\"16\""));

        Client carl = server.connect("NavalBattle:carl");
        // Without an AREA parameter the login is refused, and the connection is then closed.
        assertEquals("-Login failure user \"carl\"", carl.read());
        assertNull(carl.read());

        Client admin = server.connect("NavalBattle_Admin");
        assertEquals("+OK welcome", admin.read());
        admin.send("list");
        // The two built-in areas come first with zero users, then "sea".
        assertEquals("<area name=\"横島海域\" users=\"0\" />", admin.read());
        assertEquals("<area name=\"縦島海域\" users=\"0\" />", admin.read());
        assertEquals("<area name=\"sea\" users=\"2\" />", admin.read());
    }

    @Test
    public void sunkShipDoesNotShieldTheNextOne() throws Exception {
        server.start("<socklet name=\"NavalBattle\" class=\"jp.belrelio.gpss.samples.games.NavalBattle\"/>");
        Client bob = server.connect("NavalBattle:bob::AREA=sea");
        bob.send("move:3,4");
        bob.readUntil("<MOVE");
        // bob fires 99 times at 0,0, reading each result, before the others join.
        for (int i = 0; i < 99; i++) {
            bob.send("fire:0,0");
            bob.readUntil("<FIRE_RESULT");
        }
        Client amy = server.connect("NavalBattle:amy::AREA=sea");
        amy.send("move:3,4");
        amy.readUntil("<MOVE");
        Client carl = server.connect("NavalBattle:carl::AREA=sea");
        carl.send("move:10,10");
        carl.readUntil("<MOVE");
        carl.send("fire:3,4");
        // One shot at 3,4, where bob and amy both sit, reports two hits, and bob then receives
        // GAMEOVER.
        assertTrue(carl.readUntil("<FIRE_RESULT").contains("hit=\"2\""));
        assertEquals("<GAMEOVER />", bob.readUntil("<GAMEOVER"));
    }
}
