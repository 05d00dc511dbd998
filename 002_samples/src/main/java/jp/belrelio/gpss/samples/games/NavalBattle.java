/*
 * Runs a multiplayer naval battle on a 40 by 20 grid, with one grid per area taken from the
 * client's AREA init parameter. Login puts the ship on a random cell with 100 points and stores
 * AREA, POSITION, POINT and a finder for the other players as client attributes, which the command
 * handlers read back. Each command first goes through preProcess, which parses an "x,y" position
 * that cmdMove and cmdFire receive as preprocessed. Cell lists are changed only while holding the
 * grid's lock. A linked administrator socklet, declared in init and fetched in afterDeployedLinks,
 * counts the players in each area.
 */
package jp.belrelio.gpss.samples.games;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.belrelio.gpss.ColonCommandSocklet;
import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.SockletDeployInfo;
import jp.belrelio.gpss.SockletException;
import jp.belrelio.gpss.util.Finder;
import jp.belrelio.gpss.util.SimpleXMLCreator;

public class NavalBattle extends ColonCommandSocklet {
    /**
     * Suffix that forms the linked administrator's name from this socklet's name; the
     * administrator checks the same suffix before allowing access.
     */
    public static final String ADMIN_FOTTER = "_Admin";

    /**
     * Grid size, so valid positions run from 0 to 39 on x and 0 to 19 on y.
     */
    public static final int STAGE_WIDTH = 40;
    public static final int STAGE_HEIGHT = 20;

    public String adminSockletName = null;

    /**
     * Status codes carried in NOTIFY messages: a text message, the shooter's hit, the target's
     * wound, and a miss.
     */
    public static final int STATUS_MESSAGE = 1;
    public static final int STATUS_HIT = 8;
    public static final int STATUS_WOUNDED = 16;
    public static final int STATUS_IGNORE = 32;

    private NavalBattleAreaAdministrator adminSocklet;

    /**
     * Maps an area name to an ArrayList[40][20] grid whose cells list the clients there; a grid is
     * created on the first login to its area.
     */
    private Hashtable areamap;

    @Override
    protected void init( List linkedSocklets ){
        areamap = new Hashtable();
        adminSockletName = getName() + ADMIN_FOTTER;
        // Declares the administrator socklet under the derived name with timeout 0; the framework
        // deploys it as a link and hands it back in afterDeployedLinks.
        SockletDeployInfo appinfo = copyInfo( adminSockletName, "jp.belrelio.gpss.samples.games.NavalBattleAreaAdministrator" );
        appinfo.setTimeout( 0 );
        linkedSocklets.add( appinfo );
    }

    @Override
    public void afterDeployedLinks( Map linkedSocklets ){
        // If no socklet is found under that name, adminSocklet stays null and all per-area
        // counting and start/stop logging is skipped.
        adminSocklet = (NavalBattleAreaAdministrator)linkedSocklets.get( adminSockletName );
    }

    @Override
    public boolean checkConnection( SocketProcessor client ){
        // Set before any check, so that preRemoveClient and preProcess can unbox this attribute
        // even for rejected logins.
        client.setAttribute( "loginFailure", Boolean.FALSE );

        String area = client.getInitParam( "AREA" );
        if( area == null || area.length() == 0 ){
            client.send( "-Login failure user \"" + client.getUserName() + "\"" );
            client.setAttribute( "loginFailure", Boolean.TRUE );
            chatlog( area, client.getUserName(),"参戦海域が指定されていません。" );
            return false;
        }
        // Rejects a second login with the same user name in the same area.
        List cls = getClients( "username==\"" + client.getUserName() + "\"&a.AREA==\"" + area + "\"" );
        if( cls.size() > 0 ){
            client.send( "-Login failure user \"" + client.getUserName() + "\"" );
            client.setAttribute( "loginFailure", Boolean.TRUE );
            chatlog( area, client.getUserName(),"多重ログインはできません。" );
            return false;
        }
        ArrayList [][] map;

        // The lookup and creation share one lock, so two first logins to an area cannot create two
        // grids.
        synchronized( areamap ){
            if( !areamap.containsKey( area ) ){
                map = new ArrayList[ STAGE_WIDTH ][ STAGE_HEIGHT ];
                for( int i = 0; i < STAGE_WIDTH; i++ ){
                    for( int j = 0; j < STAGE_HEIGHT; j++ ){
                        map[i][j] = new ArrayList();
                    }
                }
                areamap.put( area, map );
            }else{
                map = (ArrayList [][])areamap.get( area );
            }
        }

        // Math.random()*1000 gives 0 to 999.x and the remainder keeps it on the grid; for example,
        // 0.537 gives 537 % 40 = 17 for x.
        int newx = (int)(Math.random()*1000.0 % STAGE_WIDTH);
        int newy = (int)(Math.random()*1000.0 % STAGE_HEIGHT);
        client.setAttribute( "POSITION", new Position( newx, newy ) );
        synchronized( map ){
            map[ newx ][ newy ].add( client );
        }

        // Finder for every other client in this area, built once and reused for each broadcast
        // that must skip this player.
        Finder withoutMe = preCreateFinder( "a.AREA==\"" + area + "\"" + "&username!=\"" + client.getUserName() + "\"" );
        client.setAttribute( "FinderWithoutMe", withoutMe );
        client.setAttribute( "AREA", area );
        // Points are set before the join broadcast so that other players see 100 rather than
        // "retreat".
        setPoint( client, 100 );

        enemyNotify2All( client, client.getUserName() + "が参戦しました。" );

        client.send( "+OK welcome user \"" + client.getUserName() + "\"" );
        if( adminSocklet != null ){
            // addToRoom returns the new head count, so 1 marks the first player in the area and is
            // logged as the battle starting.
            int members = adminSocklet.addToRoom( area );
            if( members == 1 ){
                chatlog( area, client.getUserName(), "<<開戦しました>>" );
            }else{
                chatlog( area, client.getUserName(), "<<参戦しました>>" );
            }
        }
        return true;
    }

    @Override
    public void preRemoveClient( SocketProcessor client ){
        // Rejected logins never received AREA or POSITION, so nothing needs to be undone for them.
        if( ((Boolean)client.getAttribute( "loginFailure" )).booleanValue() == true )
            return;

        String area = (String)client.getAttribute( "AREA" );
        Position pos = (Position)client.getAttribute( "POSITION" );
        ArrayList [][] map = (ArrayList [][])areamap.get( area );
        synchronized( map ){
            // Bounds check before the ship is taken off its cell.
            if( map.length > pos.x && map[ pos.x ].length > pos.y )
                map[ pos.x ][ pos.y ].remove( client );
        }

        // -1 makes enemyNotify2All report "retreat" to the remaining players.
        setPoint( client, -1 );
        enemyNotify2All( client, client.getUserName() + "が退却しました。" );

        if( adminSocklet != null && area != null ){
            // A count of 0 means the last player left and is logged as a ceasefire; -1 would mean
            // the administrator never knew the area.
            int members = adminSocklet.removeFromRoom( area );
            if( members == 0 ){
                chatlog( area,client.getUserName(), "<<停戦しました>>" );
            }else{
                chatlog( area, client.getUserName(), "<<退却しました>>" );
            }
        }
    }

    @Override
    public boolean cmdUndefined( SocketProcessor client, String command, Object[] params ){
        // Unknown commands are only logged; returning true matches the other handlers.
        log( "receive " + command + " command. method not found. " + client.getUserName() );
        return true;
    }

    @Override
    public Object preProcess( SocketProcessor client, String command ) throws SockletException{
        if( ((Boolean)client.getAttribute( "loginFailure" )).booleanValue() == true )
            throw new SockletException( "ログインに失敗しています。" );   // client close.

        try{
            return new Position( command );
        }catch( PositionParseException e ){
            return null;
        }catch( NumberFormatException e ){
            return null;
        }
    }

    public boolean cmdInit( SocketProcessor client, String value, Object preprocessed ){
        String area = (String)client.getAttribute( "AREA" );
        Position pos = (Position)client.getAttribute( "POSITION" );

        // Sends INIT with the player's own state, then one ENEMY element per other player, reusing
        // a single builder whose attributes are overwritten on each pass.
        SimpleXMLCreator xml = new SimpleXMLCreator( "INIT", this );
        xml.setAttribute( "point", getPoint( client ) );
        xml.setAttribute( "area", area );
        xml.setAttribute( "name", client.getUserName() );
        xml.setAttribute( "x", pos.x );
        xml.setAttribute( "y", pos.y );
        xml.send( client );

        xml = new SimpleXMLCreator( "ENEMY", this );
        List cls = getClients( (Finder)client.getAttribute( "FinderWithoutMe" ));
        for( int i = 0; i < cls.size(); i++ ){
            SocketProcessor enemy = (SocketProcessor)cls.get(i);
            xml.setAttribute( "point", getPoint( enemy ) );
            xml.setAttribute( "name", enemy.getUserName() );
            xml.send( client );
        }
        chatlog( area, client.getUserName(), "Initialize" );
        return true;
    }

    public boolean cmdMove( SocketProcessor client, String value, Object preprocessed ){
        // An unparsable or off-grid target is silently ignored. A move may jump to any cell in one
        // step, with no distance limit.
        if( preprocessed == null )
            return true;

        Position newpos = (Position)preprocessed;
        String area = (String)client.getAttribute( "AREA" );
        ArrayList [][] map = getMap( area, newpos );
        if( map == null )
            return true;

        Position oldpos = (Position)client.getAttribute( "POSITION" );
        client.setAttribute( "POSITION", newpos );
        // The old cell and the new cell are changed under one lock, so the ship is never in both
        // cells or in neither.
        synchronized( map ){
            map[ oldpos.x ][ oldpos.y ].remove( client );
            map[ newpos.x ][ newpos.y ].add( client );
        }

        SimpleXMLCreator xml = new SimpleXMLCreator( "MOVE", this );
        xml.setAttribute( "x", newpos.x );
        xml.setAttribute( "y", newpos.y );
        xml.send( client );
        return true;
    }

    public boolean cmdFire( SocketProcessor client, String value, Object preprocessed ){
        if( preprocessed == null )
            return true;

        // Resolves one shot at the parsed cell. It charges the shooter, tells the others where the
        // shot landed, damages every other ship in that cell, and reports hits plus nearby ship
        // counts back to the shooter.
        Position pos = (Position)preprocessed;
        String area = (String)client.getAttribute( "AREA" );
        ArrayList [][] map = getMap( area, pos );
        if( map == null )
            return true;

        Position cpos = (Position)client.getAttribute( "POSITION" );
        int xdis = Math.abs( cpos.x - pos.x );
        int ydis = Math.abs( cpos.y - pos.y );
        double distance = Math.sqrt( xdis * xdis + ydis * ydis );
        // Power falls with distance: from (0,0) at (3,4) the distance is 5, and 20 - 5/2.236 =
        // 17.76 rounds to 18. Point blank gives 20, and the farthest corner, about 43.4 away,
        // gives 1.
        int pow = (int)Math.round( 20 - distance / Math.sqrt( 5 ));
        // Bearing in degrees from the +y axis, from acos(dy/distance), positive when the target
        // lies toward smaller x. From (0,0) at (3,4), acos(0.8) is 36.87, made negative because dx
        // is 3; distance 0 gives 0.
        double dir = distance == 0 ? 0 : (( (pos.x - cpos.x )<0 ? 1 : -1 ) * 180 * Math.acos( (pos.y - cpos.y) / distance ) / Math.PI);
        // Firing costs 1 point whether or not anything is hit.
        addPoint( client, -1 ); // 打つだけで－ポイント

        SimpleXMLCreator xml = new SimpleXMLCreator( "FIRED", this );
        xml.setAttribute( "x", pos.x );
        xml.setAttribute( "y", pos.y );
        xml.setAttribute( "dir", dir );
        xml.send( (Finder)client.getAttribute( "FinderWithoutMe" ));
        
        // The whole resolution and the neighbour counts run under the grid lock, so no ship moves
        // in or out of these cells meanwhile.
        synchronized( map ){
            int bonus = 0;
            int hit = 0;
            for( int i = 0; i < map[pos.x][pos.y].size(); i++ ){
                SocketProcessor enemy = (SocketProcessor)map[ pos.x ][ pos.y ].get(i);
                if( enemy == client )
                    continue;   // 自分の位置に撃っても自分には当たらない
                // A ship wounded less than 1000 ms ago is skipped. An older or unreadable
                // timestamp is dropped, and the ship is then hit.
                if( enemy.containsAttributeKey( "LastWounded" )){
                    try{
                        long lastWounded = enemy.getAttributeLong( "LastWounded" );
                        if( System.currentTimeMillis() - lastWounded < 1000 )
                            continue;
                        // remove expired last wounded time
                    }catch( Exception e ){
                    }
                    enemy.removeAttribute( "LastWounded" );
                }
                hit++;
                // Farther, weaker shots earn more: power 18 adds (2)/2+1 = 2 per hit, and power 1
                // adds 19/2+1 = 10.
                bonus += ( 20 - pow )/2+1;
                addPoint( enemy, -pow );
                int now = getPoint( enemy );
                if( now <= 0 ){
                    enemy.send( "<GAMEOVER />" );
                    // A ship at 0 points or below is taken off the cell, and i is stepped back so
                    // that the ship moved into slot i is not skipped.
                    map[ pos.x ][ pos.y ].remove( i-- );   // 次の船を飛ばさない
                }else{
                    sendNotify( enemy, STATUS_WOUNDED, "", "" );
                    // ダメージ後、１秒は打たれない
                    enemy.setAttribute( "LastWounded", System.currentTimeMillis());
                }
                chatlog( area, client.getUserName(), enemy.getUserName() + "に着弾" );
                enemyNotify2All( enemy, null );
            }
            if( hit > 0 ){
                // Bonus plus 1 offsets the firing cost, so one hit at power 18 nets -1 + 3 = +2.
                addPoint( client, bonus + 1 ); // 命中して＋補正
                sendNotify( client, STATUS_HIT, bonus +  "", "" );
            }else{
                sendNotify( client, STATUS_IGNORE, "", "" );
            }
            enemyNotify2All( client, null );

            // 結果を返す
            int w = map.length-1;
            int h = map[pos.x].length-1;

            // f1 counts ships in the eight cells around the target, each guarded against the grid
            // edge; the target cell itself is not counted.
            int f1 = 0;
            if( pos.x > 0            ) f1 += map[pos.x-1][pos.y  ].size();
            if( pos.x > 0 && pos.y > 0 ) f1 += map[pos.x-1][pos.y-1].size();
            if( pos.y > 0            ) f1 += map[pos.x  ][pos.y-1].size();
            if( pos.x < w && pos.y > 0 ) f1 += map[pos.x+1][pos.y-1].size();
            if( pos.x < w            ) f1 += map[pos.x+1][pos.y  ].size();
            if( pos.x < w && pos.y < h ) f1 += map[pos.x+1][pos.y+1].size();
            if( pos.y < h            ) f1 += map[pos.x  ][pos.y+1].size();
            if( pos.x > 0 && pos.y < h ) f1 += map[pos.x-1][pos.y+1].size();

            // A shooter 1 to sqrt 2 away is in this ring and was counted, so one is taken off;
            // shooting from (5,5) at (6,6) is such a case.
            if( f1 > 0 && distance <= Math.sqrt(2) && distance >= 1 )
                f1--;   // 発射元が内周に入る距離なら自分の分を除く

            // f2 counts the sixteen cells two steps out. The pos.x+1 < w and pos.y+1 < h guards
            // mean pos.x+2 and pos.y+2 stay within the edge.
            int f2 = 0;
            if( pos.x > 1                        ) f2 += map[pos.x-2][pos.y  ].size();
            if( pos.x > 1 && pos.y > 0           ) f2 += map[pos.x-2][pos.y-1].size();
            if( pos.x > 1 && pos.y > 1           ) f2 += map[pos.x-2][pos.y-2].size();
            if( pos.x > 0 && pos.y > 1           ) f2 += map[pos.x-1][pos.y-2].size();
            if( pos.y > 1                        ) f2 += map[pos.x  ][pos.y-2].size();
            if( pos.x < w && pos.y > 1           ) f2 += map[pos.x+1][pos.y-2].size();

            if( pos.x+1 < w && pos.y > 1         ) f2 += map[pos.x+2][pos.y-2].size();
            if( pos.x+1 < w && pos.y > 0         ) f2 += map[pos.x+2][pos.y-1].size();
            if( pos.x+1 < w                      ) f2 += map[pos.x+2][pos.y  ].size();
            if( pos.x+1 < w && pos.y < h         ) f2 += map[pos.x+2][pos.y+1].size();
            if( pos.x+1 < w && pos.y+1 < h       ) f2 += map[pos.x+2][pos.y+2].size();
            if( pos.x < w   && pos.y+1 < h       ) f2 += map[pos.x+1][pos.y+2].size();
            if( pos.y+1 < h                      ) f2 += map[pos.x  ][pos.y+2].size();
            if( pos.x > 0   && pos.y+1 < h       ) f2 += map[pos.x-1][pos.y+2].size();
            if( pos.x > 1   && pos.y+1 < h       ) f2 += map[pos.x-2][pos.y+2].size();
            if( pos.x > 1   && pos.y < h         ) f2 += map[pos.x-2][pos.y+1].size();

            // Distances from 2 to sqrt 8 cover every cell of the outer ring, so a shooter there is
            // removed from the count.
            if( f2 > 0 && distance <= Math.sqrt(8) && distance >= 2 )
                f2--;   // 発射元が外周に入る距離なら自分の分を除く
            xml = new SimpleXMLCreator( "FIRE_RESULT", this );
            xml.setAttribute( "x", pos.x );
            xml.setAttribute( "y", pos.y );
            xml.setAttribute( "f1", f1 );
            xml.setAttribute( "f2", f2 );
            xml.setAttribute( "hit", hit );
            xml.send( client );
            return true;
        }
    }

    private void setPoint( SocketProcessor client, int point ){
        client.setAttribute( "POINT", point );
    }

    /**
     * Returns -1 when POINT is missing or unreadable, which enemyNotify2All shows as "retreat".
     */
    private int getPoint( SocketProcessor client ){
        try{
            return client.getAttributeInt( "POINT" );
        }catch( Exception e ){
            return -1;
        }
    }

    /**
     * Does nothing if POINT cannot be read, so a player without points stays without them.
     */
    private void addPoint( SocketProcessor client, int point ){
        try{
            client.setAttribute( "POINT", client.getAttributeInt( "POINT" ) + point );
        }catch( Exception e ){
        }
    }

    /**
     * Sends this player's points as ENEMY to every other player in the area; any negative value is
     * shown as "retreat". A NOTIFY text follows only when message is non-null.
     */
    private void enemyNotify2All( SocketProcessor client, String message ){
        int point = getPoint( client );
        SimpleXMLCreator xml = new SimpleXMLCreator( "ENEMY", this );
        xml.setAttribute( "name", client.getUserName() );
        xml.setAttribute( "point", point >= 0 ? point + "" : "retreat" );
        xml.send( (Finder)client.getAttribute( "FinderWithoutMe" ));

        if( message == null )
            return;
        xml = new SimpleXMLCreator( "NOTIFY", this );
        xml.setAttribute( "status", STATUS_MESSAGE );
        xml.setAttribute( "message", message );
        xml.send( (Finder)client.getAttribute( "FinderWithoutMe" ));
    }

    /**
     * Sends a NOTIFY to this one client, carrying its current points with the status code.
     */
    private void sendNotify( SocketProcessor client, int status, String option, String message ){
        SimpleXMLCreator xml = new SimpleXMLCreator( "NOTIFY", this );
        xml.setAttribute( "point", getPoint( client ) );
        xml.setAttribute( "status", status );
        xml.setAttribute( "option", option );
        xml.setAttribute( "message", message );
        xml.send( client );
    }

    /**
     * Returns the area's grid only when the area exists and pos lies inside it; callers treat null
     * as "ignore the command".
     */
    private ArrayList [][] getMap( String area, Position pos ){
        ArrayList [][] map = (ArrayList [][])areamap.get( area );
        if( map == null )
            return null;

        if( pos.x < 0 || pos.y < 0 )
            return null;
        if( map.length <= pos.x )
            return null;
        if( map[pos.x].length <= pos.y )
            return null;
        return map;
    }

    private void chatlog( String room, String user, String memo ){
        log( room + "," + user + "," + memo );
    }

    /**
     * Grid coordinates. The string form takes the text after the first colon, if there is one, and
     * splits it at the first comma, so "move:12,7" gives (12,7). A space or a non-number throws
     * NumberFormatException, which preProcess also turns into null.
     */
    private class Position {
        private int x;
        private int y;

        Position( int x, int y ){
            this.x = x;
            this.y = y;
        }
        Position( String str ) throws PositionParseException {
            int colonIdx = str.indexOf( ':' );
            if( colonIdx >= 0 )
                str = str.substring( colonIdx + 1 );
            int idx = str.indexOf( ',' );
            if( idx < 0 )
                throw new PositionParseException( NavalBattle.this, "\",\" not found" );
            x = Integer.parseInt( str.substring( 0, idx ));
            y = Integer.parseInt( str.substring( idx + 1));
        }
    }
    /**
     * Thrown when the position text has no comma; it carries the game instance.
     */
    private static class PositionParseException extends Exception {
        final NavalBattle battle;
        PositionParseException( NavalBattle battle, String message ){
            super( message );
            this.battle = battle;
        }
    }
}
