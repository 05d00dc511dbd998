/*
 * Keeps a player count for each area and broadcasts every change as an <area> element to the
 * clients connected to this socklet. NavalBattle calls addToRoom and removeFromRoom directly at
 * login and logout. Two areas are preset, and others are added on their first addToRoom. Any
 * command from a client is answered with the full list in the order the areas were added.
 */
package jp.belrelio.gpss.samples.games;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.Socklet;

/* 管理屋さんソクレット
   海域ごとの参加人数を管理し、接続中のクライアントへ通知する
 */
public class NavalBattleAreaAdministrator extends GeneralSocklet {
    /**
     * The list fixes the reply order and the table gives lookup by name; both hold the same
     * ChatroomInfo objects.
     */
    private LinkedList areaList = new LinkedList(); // ChatroomInfoのリスト
    private Hashtable areaInfo = new Hashtable();   // 海域名からChatroomInfoへの対応

    @Override
    protected void init( List linkedSocklets ){
        ChatroomInfo info = new ChatroomInfo( "横島海域" );
        areaInfo.put( "横島海域", info );
        areaList.add( info );
        info = new ChatroomInfo( "縦島海域" );
        areaInfo.put( "縦島海域", info );
        areaList.add( info );
    }

    /**
     * Increments before broadcasting and returns the new count, so the first player in an area
     * gets 1.
     */
    public int addToRoom( String room ){
        ChatroomInfo info = null;
        if( areaInfo.containsKey( room ) == false ){
            info = new ChatroomInfo( room );
            areaInfo.put( room, info );
            areaList.add( info );
        }else{
            info = (ChatroomInfo)areaInfo.get( room );
        }
        sendToAllClients( "<area name=\"" + room + "\" users=\"" + ++info.members + "\" />" );
        return info.members;
    }

    /**
     * Returns -1 for an area never added; otherwise it decrements, broadcasts and returns the new
     * count.
     */
    public int removeFromRoom( String room ){
        if( areaInfo.containsKey( room ) == false ){
            return -1;
        }
        ChatroomInfo info = (ChatroomInfo)areaInfo.get( room );
        sendToAllClients( "<area name=\"" + room + "\" users=\"" + --info.members + "\" />" );
        return info.members;
    }

    private class ChatroomInfo {
        private String name;
        private int members;

        ChatroomInfo( String name ){
            this.name = name;
            members = 0;
        }
    }

    @Override
    public boolean checkConnection( SocketProcessor client ){
        client.send( "+OK welcome" );
        return true;
    }

    @Override
    public void preRemoveClient( SocketProcessor client ){
    }

    @Override
    public boolean doCommand( SocketProcessor client, String command ){
        ChatroomInfo area;
        for( Iterator it = areaList.iterator(); it.hasNext(); ){
            area = (ChatroomInfo)it.next();
            client.send( "<area name=\"" + area.name + "\" users=\"" + area.members + "\" />" );
        }
        return true;
    }

    /**
     * Admits only a NavalBattle whose name plus "_Admin" equals this socklet's name, which is the
     * pairing that NavalBattle.init sets up.
     */
    public boolean allowAccessFromOtherSocklet( Socklet from ){
        if( ! (from instanceof NavalBattle ))
            return false;
        return getName().equals( from.getName() + NavalBattle.ADMIN_FOTTER );
    }
}
