/*
 * Keeps log4j Loggers in a Hashtable keyed by name, so several loggers can be addressed through a
 * single instance. Every overload ends in the four-argument log, which silently drops messages
 * sent to a name that has not been registered. syslog and errlog target the system logger name, at
 * INFO and ERROR unless a priority is given.
 */
package jp.belrelio.gpss;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * システム実行状況などのログ機能を提供します。
 * 内部で{@link org.apache.log4j.Logger}を名前ごとに保持しているため、
 * 複数のロガーを扱うことができます。登録されていないロガー名へのログは無視されます。
 * Sockletでこのクラスのインスタンスを保持している場合は、{@link GeneralSocklet#log}、
 * {@link GeneralSocklet#memo}などのメソッドを使用することで、指定するロガー名を指定しないで済みます。
 * （同じ名前のLoggerが登録されていれば、SockletのgetNameの値をロガー名として使用します。）
 */
public class Progress extends Hashtable {
    //ログの優先度
    public static final Priority DEBUG = Priority.DEBUG;
    public static final Priority INFO = Priority.INFO;
    public static final Priority WARN = Priority.WARN;
    public static final Priority ERROR = Priority.ERROR;
    public static final Priority FATAL = Priority.FATAL;
    /**
     * Logger name used by syslog and errlog, and the default logger of GeneralSocklet.
     */
    public static final String SYSTEM_LOGGER = "gpssSystemLogger";

  /**
   * A logger already registered under the same name is replaced; null names or loggers throw
   * NullPointerException.
   */
  public void setLogger(String prefix, Logger logger) {
    put(prefix, logger);
  }
  public boolean contansLogger(String prefix) {
    return containsKey(prefix);
  }


  public void syslog(Object message) {
      log(SYSTEM_LOGGER,message,INFO,null);
  }

  public void syslog(Object message, Priority priority) {
    log(SYSTEM_LOGGER, message, priority,null);
  }
  public void errlog(Object message) {
    log(SYSTEM_LOGGER, message, ERROR,null);
  }
  public void errlog(Object message, Throwable throwable) {
    log(SYSTEM_LOGGER, message, ERROR,throwable);
  }
  public void syslog(Object message, Priority priority, Throwable throwable) {
    log(SYSTEM_LOGGER, message, priority,throwable);
  }

  public void log(String prefix, Object message) {
      log(prefix,message,INFO,null);
  }

  public void log(String prefix, Object message, Priority priority) {
      log(prefix,message,priority,null);
  }

  /**
   * Supplying a throwable without a priority logs at ERROR.
   */
  public void log(String prefix, Object message, Throwable throwable) {
      log(prefix,message,ERROR,throwable);
  }

  public void log(String prefix, Object message, Priority priority, Throwable throwable) {
    // Names that have not been registered are ignored without error; a null name throws
    // NullPointerException, because Hashtable rejects null keys.
    if (containsKey(prefix) == false) {
      return;
    }
    Logger log = (Logger) get(prefix);
      log.log(priority,message,throwable);
  }
}
