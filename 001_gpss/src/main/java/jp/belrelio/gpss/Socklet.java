/*
 * Contract for a deployable unit of the server: it handles client messages, admits and releases
 * clients, receives its deploy info and linked socklets, and broadcasts to its clients.
 * GeneralSocklet is the base implementation in this package, and its init must be called before
 * its client, name and logging methods.
 */
package jp.belrelio.gpss;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import jp.belrelio.gpss.system.ExecutableBase;
import jp.belrelio.gpss.util.Finder;

import org.apache.log4j.Priority;

/**
 * gpssシステムの機能のベースとなるインターフェースです。
<br>
System上で動作する機能はすべてこのSockletインターフェースを実装している必要があります。<br>
このインターフェースを実装したクラスが動作の単位となっています。
*/
public interface Socklet extends Serializable {

    /**
     * Handles one message from a client; what the boolean result means is left to the
     * implementation.
     */
    public boolean doCommand(SocketProcessor client, String message);
    /**
     * クライアントの入室時に、そのクライアントが接続可能かを判断します。
     *
     * @param client SocketProcessor
     * @return boolean
     */
    public boolean checkConnection(SocketProcessor client);

    /**
     * クライアントの退室通知です。
     * @param client SocketProcessor
     */
    public void preRemoveClient(SocketProcessor client);

    /**
     * In GeneralSocklet this creates the client list, stores the info and progress, picks a logger
     * and then runs the subclass init hooks.
     */
    public void init(SockletDeployInfo info, List links,
                     Progress progress);

    /**
     * デプロイ後、リンクされた他のSockletを受け取ります。
     * @param otherOpenedSocklets
     */
    public void afterDeployedLinks(Map otherOpenedSocklets);

    /**
     * Cleanup hook; GeneralSocklet does nothing here by default.
     */
    public void destroy();

    public String getName();
    public int getTimeout();
    public void setTimeout(int timeout);

    public String deployedBy();
    /**
     * GeneralSocklet records the deployer name only when both arguments are non-null.
     */
    public void deployedBy(ExecutableBase server, String deployertype);

    public void addClient(SocketProcessor client);
    public void removeClient(SocketProcessor client);
    public int countClients();
    public void disconnectAllClients(String message);

    public void sendToAllClients(String message);
    public void sendToClients(String message, Finder finder);
    /**
     * The condition string is turned into a finder on each call; GeneralSocklet logs parse
     * failures and sends nothing.
     */
    public void sendToClients(String message,String condition);

    /**
     * 指定されたSockletから、このSockletへのアクセスを許可するかどうかを判断します。
     * @param from Socklet
     * @return boolean
     */
    public boolean allowAccessFromOtherSocklet(Socklet from);

    public void log(Object message, Priority priority, Throwable throwable);
}
