/*
 * An in-process SocketProcessor with no real connection. Its identity comes from the local host
 * address, attributes live in a Hashtable, send always reports success, and terminate only sets a
 * flag that isTerminated reports. It can be registered wherever a client is expected without any
 * network traffic.
 */
package jp.belrelio.gpss;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Set;

import jp.belrelio.gpss.system.InitParamContainerImpl;
import jp.belrelio.gpss.util.PseudoUUID;

public class DummyClient extends InitParamContainerImpl
    implements SocketProcessor, Serializable {
  /**
   * getLocalHost can throw UnknownHostException, which is an IOException. The generated ID is a
   * PseudoUUID seeded with the resolved address.
   */
  public DummyClient() throws IOException {
    ipaddr = InetAddress.getLocalHost().getHostAddress();
    terminated = false;
    setClientID(new PseudoUUID(ipaddr).toString());
    attributes = new Hashtable();
  }
  /**
   * Delegates to the default constructor so the address and attribute table are set up, then
   * overwrites the generated ID with the given one.
   */
  public DummyClient(String clientid) throws IOException {
    this();
    this.setClientID(clientid);
  }

  private boolean terminated = false;
  private String clientid;
  public String getClientID() { return clientid; }
  private void setClientID(String id) { clientid = id; }

  /**
   * No character encoding is associated; callers get null.
   */
  public String getEncoding() { return null; }

  private String username,password;
  public String getUserName() { return username; }
  public void setUserName(String userName) { this.username = userName; }
  public String getPassword() { return password; }
  public void setPassword(String newPassword) { this.password = newPassword; }

  private String ipaddr = null;
  public String getIPAddress() { return ipaddr; }

  private Socklet application = null;
  Socklet getApplication() { return application; }
  public void setApplication(Socklet socklet) { this.application = socklet; }

  /**
   * Hashtable rejects null keys and values, so setAttribute(key, null) or a null key throws
   * NullPointerException.
   */
  private Hashtable attributes = null;
  public void setAttribute(Object key, Object value) {
    attributes.put(key, value);
  }

  public Object getAttribute(Object key) {
    return attributes.get(key);
  }

  public Set getAttributes() {
    return attributes.entrySet();
  }

  public boolean containsAttributeKey(Object key) {
    return attributes.containsKey(key);
  }

  public Set getAttributeKeys() {
    return attributes.keySet();
  }

  public Object removeAttribute(Object key) {
    return attributes.remove(key);
  }

  /**
   * The primitive overloads box the value so that the matching typed getter can find it; an int
   * stored here is an Integer, not a Long.
   */
  public final void setAttribute(Object key, int value) {
    attributes.put(key, new Integer(value));
  }

  /**
   * A missing key also throws, because null is not an Integer; a value stored with the long
   * overload cannot be read back as an int.
   */
  public final int getAttributeInt(Object key) throws AttributeException {
    Object ret = attributes.get(key);
    if (ret instanceof Integer) {
      return ((Integer) ret).intValue();
    }
    throw new AttributeException("指定された属性(" + String.valueOf(key) +
                                 ")はint型ではありません。");
  }

  public final void setAttribute(Object key, long value) {
    attributes.put(key, new Long(value));
  }

  public final long getAttributeLong(Object key) throws AttributeException {
    Object ret = attributes.get(key);
    if (ret instanceof Long) {
      return ((Long) ret).longValue();
    }
    throw new AttributeException("指定された属性(" + String.valueOf(key) +
                                 ")はlong型ではありません。");
  }

  public final void setAttribute(Object key, double value) {
    attributes.put(key, new Double(value));
  }

  public final double getAttributeDouble(Object key) throws AttributeException {
    Object ret = attributes.get(key);
    if (ret instanceof Double) {
      return ((Double) ret).doubleValue();
    }
    throw new AttributeException("指定された属性(" + String.valueOf(key) +
                                 ")はdouble型ではありません。");
  }

  public final void setAttribute(Object key, boolean value) {
    attributes.put(key, new Boolean(value));
  }


  public final boolean getAttributeBoolean(Object key) throws AttributeException {
    Object ret = attributes.get(key);
    if (ret instanceof Boolean) {
      return ((Boolean) ret).booleanValue();
    }
    throw new AttributeException("指定された属性(" + String.valueOf(key) +
                                 ")はboolean型ではありません。");
  }

  /**
   * The message is discarded and true is returned, so GeneralSocklet.sendToClients never
   * terminates this client.
   */
  public boolean send(String message) { return true; }
  public void terminate() { terminated = true; }
  /**
   * The message is ignored; only the terminated flag changes.
   */
  public void terminate(String message) { this.terminate(); }
  public boolean isTerminated() { return terminated; }
}
