/*
 * Contract for one client connection: identity, credentials, source address and encoding,
 * attribute and init-parameter access, sending text and termination.
 */
package jp.belrelio.gpss;

import jp.belrelio.gpss.system.AttributeContainer;
import jp.belrelio.gpss.system.InitParamContainer;

/**
 * クライアントからの接続のオブジェクト化のためのインターフェースです。
 * ユーザー情報、接続元のIPアドレスや属性などの情報を持ちます。
 */
public interface SocketProcessor extends InitParamContainer,AttributeContainer
{

  public String getClientID();
    public String getEncoding();
    public String getUserName();
    public void setUserName(String userName);
    public String getPassword();
    public void setPassword(String newPassword);
    public String getIPAddress();
    public void setApplication(Socklet socklet);

    /**
     * Returns false on failure; GeneralSocklet terminates clients whose send fails during a
     * broadcast.
     */
    public boolean send(String text);
    public void terminate();
    public void terminate(String message);
    public boolean isTerminated();
}
