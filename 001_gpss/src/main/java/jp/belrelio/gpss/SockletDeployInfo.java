/*
 * Deployment record for one socklet: name, class name, timeout, log settings and, through
 * InitParamContainerImpl, its init parameters. Each log setter replaces a null or empty value with
 * a default, and setInformation converts the timeout text to an int.
 */
package jp.belrelio.gpss;

import jp.belrelio.gpss.system.Configuration;
import jp.belrelio.gpss.system.InitParamContainerImpl;

/**
 * サーバーにデプロイするSockletの情報を保持します。
 * Sockletの名前、クラス名、タイムアウト時間、ログ設定や初期化パラメータを保持しています。
 */
public class SockletDeployInfo extends InitParamContainerImpl {
    public SockletDeployInfo() {
        super();
    }
    public SockletDeployInfo(String name) {
        super();
        this.setName(name);
    }

    private String name, classname;
    /**
     * Defaults to 0 until it is set.
     */
    private int timeout;


    public String getName() {
        return this.name;
    }
    public void setName(String value) {
        this.name = value;
    }
    public String getClassname() {
        return this.classname;
    }
    public void setClassname(String value) {
        this.classname = value;
    }
    public int getTimeout() {
        return this.timeout;
    }
    public void setTimeout(int value) {
        this.timeout = value;
    }

  private String logmode;
  private String logfile,logencoding,logpattern;
  public String getLogMode() {return this.logmode;}
  /**
   * Null or empty falls back to "WARN".
   */
  public void setLogMode(String mode) {
    if (mode == null || mode.length() == 0) {
      this.logmode = "WARN";
    } else {
      this.logmode = mode;
    }
  }
  public String getLogFile() {return this.logfile;}
  /**
   * Null or empty becomes null; any other value is resolved through Configuration and stored as an
   * absolute path string.
   */
  public void setLogFile(String file) {
    if (file == null || file.length() == 0) {
      this.logfile = null;
    } else {
      this.logfile = Configuration.getAbsolutePath(
          file).getAbsolutePath();
    }
  }
  public String getLogEncoding() {return this.logencoding;}
  /**
   * Null or empty falls back to "UTF-8".
   */
  public void setLogEncoding(String encoding) {
    if (encoding == null || encoding.length() == 0) {
      this.logencoding = "UTF-8";
    } else {
      this.logencoding = encoding;
    }
  }
  public String getLogPattern() {return this.logpattern;}
  public void setLogPattern(String pattern) {
    // Null or empty falls back to a pattern of a bracketed timestamp, the message and a line
    // separator.
    if (pattern == null || pattern.length() == 0) {
      this.logpattern = "[%d{yyyy/MM/dd HH:mm:ss}] %m%n";
    } else {
      this.logpattern = pattern;
    }
  }

    /**
     * Unparseable timeouts become 0: "30" gives 30, while "abc", "" or null give 0.
     */
    public void setInformation(String name,String classname,String timeout) {
        this.setName(name);
        this.setClassname(classname);
        int tout = 0;
        try {
          tout = Integer.parseInt(timeout);
        }
        catch(Throwable e) {
          tout = 0;
        }
        this.setTimeout(tout);
    }

  /**
   * Each value passes through its setter, so every empty or null argument receives that setter's
   * default.
   */
  public void setLoggerInfo(String mode,String file,String encoding,String layoutPattern) {
    this.setLogMode(mode);
    this.setLogFile(file);
    this.setLogEncoding(encoding);
    this.setLogPattern(layoutPattern);
  }
}
