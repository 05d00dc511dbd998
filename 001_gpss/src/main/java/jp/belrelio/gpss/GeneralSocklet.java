/*
 * Base for Socklet implementations: it holds the deploy info, the list of connected clients, a
 * Hashtable of attributes and the Progress used for logging. init(info, links, progress) must run
 * before anything else, because it creates the client list and sets the info and progress that the
 * name, timeout, init-param, broadcast and log methods read. init then chooses a logger and calls
 * the init(List) and init() hooks. Broadcasts copy or filter the client list and terminate each
 * client whose send returns false. Methods that change or walk the client list synchronize on this
 * instance.
 */
package jp.belrelio.gpss;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.belrelio.gpss.system.AttributeContainer;
import jp.belrelio.gpss.system.ExecutableBase;
import jp.belrelio.gpss.system.InitParamContainer;
import jp.belrelio.gpss.util.Finder;
import jp.belrelio.gpss.util.SocketProcessorFinder;

import org.apache.log4j.Priority;

/**
 * 様々な用途のSockletのベースとなるクラスです。
 * このクラスを継承して独自のアプリケーションを構築してください。
 */
public abstract class GeneralSocklet implements Socklet, InitParamContainer,
    AttributeContainer {
  public GeneralSocklet() {}
  /**
   * Assigned by init; getName, getTimeout and the init-param accessors read through it and throw
   * NullPointerException before init.
   */
  private SockletDeployInfo info;
  /**
   * Created fresh in init, so any clients added earlier are dropped.
   */
  private ArrayList clients;
  protected Progress progress;
  /**
   * Starts as the system logger and is replaced in init when Progress has a logger named after
   * this socklet.
   */
  private String defaultLogger = Progress.SYSTEM_LOGGER;
  private Hashtable attributes = new Hashtable();
  private ExecutableBase server;

  public final ExecutableBase getMain() { return null; }
  /**
   * A null argument is ignored, so an earlier server reference is kept.
   */
  public final void setMain(ExecutableBase server) {
    if (server != null) {
      this.server = server;
    }
  }

  private String deployedby = "BySystemServer";
  public final String deployedBy() { return this.deployedby; }
  /**
   * The server is only checked for null, not stored; if either argument is null the name stays
   * "BySystemServer".
   */
  public final void deployedBy(ExecutableBase server, String name) {
    if (server != null && name != null) {
      this.deployedby = name;
    }
  }

  public final String getName() {
    return this.info.getName();
  }
  public final int getTimeout() {
    return this.info.getTimeout();
  }
  public final void setTimeout(int timeout) {
    this.info.setTimeout(timeout);
  }

  /**
   * The new info gets the given name and class, this socklet's init parameters and its timeout;
   * the log mode, file, encoding and pattern are not copied.
   */
  public SockletDeployInfo copyInfo(String appname, String classname) {
    SockletDeployInfo newinfo = new SockletDeployInfo(appname);
    newinfo.setClassname(classname);
    info.copyInitParamsTo(newinfo);
    newinfo.setTimeout(info.getTimeout());
    return newinfo;
  }
  /**
   * Returns null when no server is set, when appname is this socklet's own name, when the server
   * knows no such socklet, or when the target refuses through allowAccessFromOtherSocklet. A null
   * appname throws NullPointerException.
   */
  public final Socklet getOtherSocklet(String appname) {
    if (server == null) {
      return null;
    }
    if (appname.equals(this.getName()) == true) {
      return null;
    }
    Socklet other = server.getSocklet(appname);
    if (other != null && other.allowAccessFromOtherSocklet(this)) {
      return other;
    } else {
      return null;
    }
  }

  public final String getInitParam(String key) { return info.getInitParam(key); }
  public final List getInitParams(String key) { return info.getInitParams(key); }
  public List getInitParams() { return info.getInitParams(); }
  public List getInitParamKeys() { return info.getInitParamKeys(); }
  public boolean hasInitParam(String key) { return info.hasInitParam(key); }

  /**
   * Attributes are kept in a Hashtable, so null keys and values throw NullPointerException.
   */
  public final void setAttribute(Object key, Object value) {
    attributes.put(key, value);
  }

  public final Object getAttribute(Object key) {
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
   * Values are boxed so the typed getters below can match them by class.
   */
  public final void setAttribute(Object key, int value) {
    attributes.put(key, new Integer(value));
  }
  /**
   * A missing key throws as well, since null fails the instanceof test.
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

  public abstract boolean doCommand(SocketProcessor client, String message);

  /**
   * Sends over a copy of the list, so clients terminated during the loop do not disturb the
   * iteration.
   */
  public final synchronized void sendToAllClients(String message) {
    sendToClients(new ArrayList(this.clients), message);
  }
  /**
   * A null finder sends nothing; otherwise only the clients the finder returns from the current
   * list receive the message.
   */
  public final synchronized void sendToClients(String message, Finder finder) {
    if (finder == null) {
      return;
    }
    sendToClients(finder.getList(this.clients), message);
  }
  /**
   * The condition is parsed on every call; any Throwable, whether from parsing or from the sending
   * itself, is logged and swallowed.
   */
  public final synchronized void sendToClients(String message, String condition) {
    try {
      sendToClients(message, SocketProcessorFinder.getFinder(condition));
    }
    catch (Throwable e) {
      log("Create Finder object failure...", e);
      log("Condition:" + condition, Progress.ERROR);
    }
  }
  /**
   * ArrayList allows duplicates, and removeClient removes only the first entry equal to the
   * client.
   */
  public final synchronized void addClient(SocketProcessor client) {
    this.clients.add(client);
  }

  public final synchronized void removeClient(SocketProcessor client) {
    this.clients.remove(client);
  }

  /**
   * Not synchronized, so the count may change right after it is read.
   */
  public final int countClients() {
    return this.clients.size();
  }

  /**
   * indexOf compares with equals, not identity.
   */
  public final synchronized boolean containsClient(SocketProcessor client) {
    if (this.clients.indexOf(client) >= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns a snapshot; changes to it do not affect the registered clients.
   */
  public final List getAllClients() {
    return new ArrayList(this.clients);
  }
  public final synchronized List getClients(Finder finder) {
    if (finder == null) {
      return new ArrayList();
    }
    return finder.getList(this.clients);
  }
  /**
   * If the condition cannot be turned into a finder, the failure is logged and an empty list is
   * returned instead of throwing.
   */
  public final synchronized List getClients(String condition) {
    try {
      return SocketProcessorFinder.getFinder(condition).getList(this.clients);
    }
    catch (Throwable e) {
      log("Create Finder object failure...", e);
      log("Condition:" + condition, Progress.ERROR);
      return new ArrayList();
    }
  }

  /**
   * Iterates over a copy so the list can change while clients are being terminated.
   */
  public final synchronized void disconnectAllClients(String message) {
    Iterator i = new ArrayList(this.clients).iterator();
    while(i.hasNext()) {
      ((SocketProcessor)i.next()).terminate(message);
    }
  }


  /**
   * Lets a condition be parsed once and reused with sendToClients(String, Finder). On a parse
   * failure it returns a newly constructed SocketProcessorFinder instead of null.
   */
  public final Finder preCreateFinder(String condition) {
    try {
      return SocketProcessorFinder.getFinder(condition);
    }
    catch (Throwable e) {
      log("Create Finder object failure...", e);
      log("Condition:" + condition, Progress.ERROR);
      return new SocketProcessorFinder();
    }
  }

  /**
   * All log overloads write to defaultLogger; Progress drops the entry if that name is not
   * registered, and they throw NullPointerException before init has set progress.
   */
  public void log(Object message) {
    progress.log(this.defaultLogger, message);
  }

  public void log(Object message, Priority priority) {
    progress.log(this.defaultLogger, message,priority);
  }

  /**
   * A throwable without a priority is logged at ERROR.
   */
  public void log(Object message, Throwable throwable) {
    progress.log(this.defaultLogger, message, Priority.ERROR, throwable);
  }

  public void log(Object message, Priority priority, Throwable throwable) {
    progress.log(this.defaultLogger, message, priority, throwable);
  }

  /**
   * memo writes to any named logger rather than the default one.
   */
  public void memo(String logger, Object message) {
    progress.log(logger, message);
  }
  public void memo(String logger, Object message, Priority priority) {
    progress.log(logger, message, priority);
  }
  public void memo(String logger, Object message, Throwable t) {
    progress.log(logger, message, Priority.ERROR, t);
  }

  public void memo(String logger, Object message, Priority priority,
                   Throwable t) {
    progress.log(logger, message, priority, t);
  }

  public final void init(SockletDeployInfo info, List links,
                         Progress progress) {
    this.clients = new ArrayList();
    this.info = info;
    this.progress = progress;
    // Example: a socklet named "chat" logs to the "chat" logger when Progress has one, and
    // otherwise keeps using gpssSystemLogger.
    if (progress.contansLogger(this.getName()) == true) {
      defaultLogger = this.getName();
    }
    // Hook chain: init(List) calls init() unless overridden, so subclasses can override whichever
    // level they need.
    init(links);
  }

  protected void init(List links) {
    init();
  }

  protected void init() {}
  public void afterDeployedLinks(Map linkedSocklets) {}

  /**
   * Defaults: every client is accepted, and access from any other socklet is refused.
   */
  public boolean checkConnection(SocketProcessor client) { return true; }
  public void preRemoveClient(SocketProcessor client) {}
  public void destroy() {}
  public boolean allowAccessFromOtherSocklet(Socklet from) { return false; }

  /**
   * Receives either a copy or a finder's result list; a client whose send returns false is
   * terminated at once.
   */
  private void sendToClients(List clients, String message) {
    Iterator i = clients.iterator();
    SocketProcessor client;
    while (i.hasNext()) {
      client = (SocketProcessor)i.next();
      if (client.send(message) == false) {
        client.terminate();
      }
    }
  }
}
