/*
 * Reads an XML settings file with Commons Digester, which walks the document and calls this
 * object's public methods for each matched element, so parsed values land in its fields and are
 * read back through the getters. loadConfig resets the collected lists and flags, then parses;
 * until it first runs, applications and scriptsinfo are null and port, timeout and buffer size are
 * zero. setSystemInfomation replaces bad or missing system values with defaults, logger elements
 * become log4j property keys, and socklet elements become SockletDeployInfo objects filtered by
 * addApplication. Lookups by name or extension go through the two inner Finder classes.
 */
package jp.belrelio.gpss.system;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import jp.belrelio.gpss.SockletDeployInfo;
import jp.belrelio.gpss.util.Finder;
import jp.belrelio.gpss.util.FinderElement;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * システムの設定情報管理クラス。
 * 設定ファイルを読み込んで内容を保持します。
 */
public class Configuration
{
	/** デフォルトポート番号 */
	public static final int DEFAULT_PORT = 9090;
	/** デフォルトエンコーディング */
	public static final String DEFAULT_ENCODING = "UTF-8";
	/** GPSSのホームディレクトリ */
	private static File gpsshome = new File(System.getProperty("gpss.home", System.getProperty("user.dir")));

	/** Socklet配備情報 */
	private ArrayList applications;
	/** スクリプトSocklet配備情報 */
	private ArrayList scriptsinfo;
	/** スクリプトSocklet設定情報 */
	private Hashtable scriptparams = new Hashtable();

	/** 設定ファイル */
	private File configFile;


	/**
	 * コンストラクタ。
	 * 設定ファイルを指定します。
	 * @param configFile 設定ファイル
	 */
	public Configuration(File configFile)
	{
		this.configFile = configFile;
	}

	/** ポート番号 */
	private int port;
	/**
	 * ポート番号を取得します。
	 * @return ポート番号
	 */
	public int getPort()
	{
		return port;
	}
	private void setPort(int s)
	{
		port = s;
	}

	/** クライアントからのメッセージのエンコーディング */
	private String encoding;
	/**
	 * エンコーディングを取得します。
	 * @return エンコーディング
	 */
	public String getEncoding()
	{
		return encoding;
	}
	private void setEncoding(String s)
	{
		encoding = s;
	}

	/** セッションタイムアウト時間 */
	private int timeout;
	/**
	 * セッションタイムアウト時間を取得します。
	 * @return セッションタイムアウト時間
	 */
	public int getTimeout()
	{
		return timeout;
	}
	private void setTimeout(int s)
	{
		timeout = s;
	}

	/** システムデフォルトのSocklet使用有無 */
	private boolean useDefault;
	/**
	 * システムデフォルトSockletを使用するかどうか取得します。
	 * @return 使用する場合はtrue、そうでなければfalse
	 */
	public boolean isUsingDefault()
	{
		// False only when the system element's default attribute equals "invalidate", ignoring
		// case; any other value or a missing attribute gives true.
		return useDefault;
	}

	/** システムデフォルトのSocklet設定有無 */
	private boolean setdefault;
	/**
	 * システムデフォルトSockletが定義されているかどうか取得します。
	 * @return 定義されている場合はtrue、そうでなければfalse
	 */
	public boolean setDefault()
	{
		// A getter despite its name: true only after addApplication accepted a socklet named
		// "Default" during the last load.
		return setdefault;
	}

	/** classpath */
	private File classpath;
	/**
	 * Socklet配置ディレクトリ取得
	 * @return Socklet配置ディレクトリ
	 */
	public File getClasspath()
	{
		return classpath;
	}
	private void setClasspath(File s)
	{
		classpath = s;
	}

	/** コマンド実行時のメッセージ保持件数 */
	private int buffermax;
	/**
	 * コマンド実行時のメッセージ保持件数を取得します。
	 * @return 保持件数
	 */
	public int getMessagesBufferSize()
	{
		return buffermax;
	}
	private void setMessagesBufferSize(int s)
	{
		buffermax = s;
	}

	/** システムコマンド用Sockletの情報 */
	private SockletDeployInfo syscomInfo = new SockletDeployInfo("SystemCommandSocklet");
	/**
	 * システムコマンド用Sockletの情報を取得します。
	 * @return システムコマンド用Sockletの情報
	 */
	public SockletDeployInfo getSyscomInfo()
	{
		return syscomInfo;
	}

	/**
	 * Collects log4j settings from log4j/property, log4j/logger, system/logger and per-socklet
	 * logger elements; every key written here starts with "log4j.".
	 */
	private Properties logprops = new Properties();
	/**
	 * Logger names gathered from addLogger and addLogProperty; duplicates are not removed.
	 */
	private ArrayList loggers = new ArrayList();
	/**
	 * True once a system/logger element was processed during the last load.
	 */
	private boolean setsyslog;

	/**
	 * Returns the field itself, but loadConfig replaces it with a new object, so a reference taken
	 * before a reload keeps the old settings.
	 */
	public Properties getLogProperties()
	{
		return logprops;
	}
	public List getLoggerNames()
	{
		return loggers;
	}
	/**
	 * A getter despite its name, reporting whether addSystemLogger ran.
	 */
	public boolean setSysLog()
	{
		return setsyslog;
	}

	/**
	 * 設定ファイルを読み込みます。
	 * @throws ConfigurationError 設定ファイルが読み込めない、または正しく無い場合
	 */
	public void loadConfig() throws ConfigurationError
	{
		// Applications, scripts, script params, loggers, allowed addresses and both flags are reset
		// before each parse so a repeated load does not append to the previous result.
		applications = new ArrayList();
		scriptsinfo = new ArrayList();
		scriptparams = new Hashtable();
		logprops = new Properties();
		loggers = new ArrayList();
		syscomInfo = new SockletDeployInfo("SystemCommandSocklet");
		setdefault = false;
		setsyslog = false;
		try
		{
			// A new Digester is built for each load, with this object as its root.
			createDigester().parse(configFile);
		}
		catch(IOException e)
		{
			throw new ConfigurationError("初期設定ファイル("+configFile.getAbsolutePath()+")読込時に例外が発生しました。\r\n"+e.toString());
		}
		catch(SAXException e)
		{
			throw new ConfigurationError("XMLが不正です。\r\n"+e.toString());
		}
	}

	/**
	 * GPSS基本情報設定(Digester用)
	 */
	public void setSystemInfomation(String port,String encoding,String buffersize,String timeout,String usedef,String classpath)
	{
		int setport = 0;
		try
		{
			// A missing attribute arrives as null, which parseInt rejects, so it falls to 0 like
			// any unparsable text.
			setport = Integer.parseInt(port);
		}
		catch(Exception e)
		{
			setport = 0;
		}
		// Example: "80" parses to 80, below 1024, so 9090 is used; "abc" becomes 0 and also ends
		// at 9090.
		if (setport < 1024)
		{
			System.out.println("Port:" + port + " は設定できません。");
			System.out.println("デフォルトのポート番号(" + DEFAULT_PORT + ")を使用します。");
			setport = DEFAULT_PORT;
		}
		if (encoding == null || encoding.length() == 0)
		{
			System.out.println("エンコーディングが指定されていません。");
			System.out.println("デフォルトのエンコーディングを使用します。");
			encoding = DEFAULT_ENCODING;
		}
		if (classpath == null || classpath.length() == 0)
		{
			setClasspath(new File(gpsshome, "classes"));
			System.out.println("Sockletクラス配置ディレクトリが指定されていません。");
			System.out.println("デフォルトのクラスパスを使用します。");
			System.out.println("classpath:" + getClasspath().getAbsolutePath());
		}
		else
		{
			// Relative paths are resolved under the GPSS home directory, absolute ones kept.
			setClasspath(getAbsolutePath(classpath));
		}
		// A missing or unparsable buffer size falls back to 30; any parsable value, including zero
		// or negative, is kept.
		int bmax = 30;
		try
		{
			bmax = Integer.parseInt(buffersize);
		}
		catch(Throwable e)
		{
			bmax = 30;
		}
		// A missing or unparsable timeout becomes 0.
		int tout = 0;
		try
		{
			tout = Integer.parseInt(timeout);
		}
		catch(Throwable e)
		{
			tout = 0;
		}
		if (usedef != null && usedef.equalsIgnoreCase("invalidate"))
		{
			useDefault = false;
		}
		else
		{
			useDefault = true;
		}
		// The fields are assigned only here, after every fallback has been applied.
		setPort(setport);
		setEncoding(encoding);
		setMessagesBufferSize(bmax);
		setTimeout(tout);
	}

	/**
	 * システムコマンド実行許可アドレス指定追加
	 */
	public void addAllowSystemCommand(String addr)
	{
		// Each system/command element calls this once, passing its allow attribute under the key
		// "allow".
		syscomInfo.addInitParam("allow", addr);
	}

	/**
	 * ロガー基本設定追加
	 */
	public void addLogProperty(String key, String value)
	{
		logprops.setProperty("log4j."+key, value);
		// Example: key "logger.chat" (11 characters) sets "log4j.logger.chat" and records "chat"
		// as a logger name. Keys of 8 characters or fewer, or without "logger.", are never recorded
		// as names.
		if (key.length() > 8 && "logger.".equals(key.substring(0, 7)))
		{
			loggers.add(key.substring(7));
		}
	}

	/**
	 * ロガー設定追加
	 */
	public void addLogger(String name, String mode, String file, String encoding, String layoutPattern)
	{
		// Example: name "chat", mode "DEBUG", file "logs/chat.log", no encoding or pattern gives
		// log4j.logger.chat = "DEBUG,chatAppender", appender chatAppender rolling daily to the
		// home directory's logs/chat.log, encoded UTF-8, with PatternLayout and no
		// ConversionPattern key.
		String appender = name + "Appender";
		String appenderKey = "log4j.appender." + appender;
		loggers.add(name);
		logprops.setProperty("log4j.logger."+name, mode+","+appender);
		logprops.setProperty(appenderKey, "org.apache.log4j.DailyRollingFileAppender");
		// file must not be null, since new File(null) throws NullPointerException.
		logprops.setProperty(appenderKey+".File", getAbsolutePath(file).getAbsolutePath());
		logprops.setProperty(appenderKey+".DatePattern", "'.'yyyy-MM-dd");
		// Without an encoding the default one is used, and without a pattern log4j's own.
		logprops.setProperty(appenderKey+".Encoding", encoding == null ? DEFAULT_ENCODING : encoding);
		logprops.setProperty(appenderKey+".layout", "org.apache.log4j.PatternLayout");
		if (layoutPattern != null) logprops.setProperty(appenderKey+".layout.ConversionPattern", layoutPattern);
	}

	/**
	 * システムロガー設定追加
	 */
	public void addSystemLogger(String mode, String file, String encoding, String layoutPattern)
	{
		setsyslog = true;
		// The system logger is registered under the fixed name gpssSystemLogger, so its appender
		// is gpssSystemLoggerAppender.
		addLogger("gpssSystemLogger", mode, file, encoding, layoutPattern);
	}

	/**
	 * システム定義ファイル・ログファイルの絶対パス(not相対パス)を取得する
	 */
	public static File getAbsolutePath(String path)
	{
		// Example: "conf/server.xml" becomes home/conf/server.xml, while "/var/log/a.log" is
		// returned as given.
		File file = new File(path);
		if (!file.isAbsolute())
		{
			file = new File(gpsshome, path);
		}
		return file;
	}

	/**
	 * スクリプト実行Socklet設定情報設定(Digester用)
	 */
	public void setScriptInfomation(String ext,String enc,String dir,String jsclass)
	{
		ScriptInfo sinfo = new ScriptInfo();
		// The entry is kept only when ScriptInfo.setInfomation reports success; otherwise it is
		// dropped without a message.
		if (sinfo.setInfomation(ext,enc,dir,jsclass))
		{
			scriptsinfo.add(sinfo);
		}
	}

	/**
	 * 登録されているScriptInfo情報のリストを返します。
	 */
	public List getScriptInfomations()
	{
		return scriptsinfo;
	}

	/**
	 * KEYがextentionと等しいScriptInfoを返します。
	 */
	public ScriptInfo getScriptInfomation(String extention)
	{
		// SInfoFinder compares each ScriptInfo's extension against the argument and returns the
		// matched element itself, cast to ScriptInfo.
		return (ScriptInfo)new SInfoFinder(extention).get(scriptsinfo);
	}

	/**
	 * スクリプト実行Socklet設定情報設定(Digester用)
	 */
	public void setScriptInitParam(String app, String key, String value)
	{
		// The first parameter for an application creates its SockletDeployInfo; later parameters
		// with the same application name are added to that same object.
		if(!scriptparams.containsKey(app))
		{
			scriptparams.put(app, new SockletDeployInfo(app));
		}
		SockletDeployInfo appinfo = (SockletDeployInfo)scriptparams.get(app);
		appinfo.addInitParam(key,value);
	}

	/**
	 * 指定のスクリプト実行Sockletの設定情報を取得します。
	 * 指定のキーのSockletが登録されていなければ新しい設定情報が返されます。
	 */
	public SockletDeployInfo getScriptApplicationInfo(String name)
	{
		if(scriptparams.containsKey(name))
		{
			return (SockletDeployInfo)scriptparams.get(name);
		}
		else
		{
			// The fresh object is not stored, so parameters added to it are not kept in
			// scriptparams.
			return new SockletDeployInfo(name);
		}
	}

	/**
	 * Socklet設定情報設定(Digester用)
	 */
	public void addApplication(SockletDeployInfo app)
	{
		// Entries missing a name or class are dropped silently, before any logger is registered.
		if (app.getClassname() == null || app.getClassname().length() == 0 ||
			app.getName() == null || app.getName().length() == 0)
		{
			return;
		}
		// "Default" is accepted and flagged; the two reserved names are refused with a console
		// message and never added.
		if (app.getName().equals("Default"))
		{
			setdefault = true;
		}
		else if (app.getName().equals("SystemCommandSocklet"))
		{
			System.out.println("配備名「SystemCommandSocklet」のSockletは配備できません。");
			return;
		}
		else if (app.getName().equals("BySystemServer"))
		{
			System.out.println("配備名「BySystemServer」のSockletは配備できません。");
			return;
		}

		// A socklet with a log file gets its own logger, named after the socklet.
		if (app.getLogFile() != null)
		{
			addLogger(app.getName(), app.getLogMode(), app.getLogFile(), app.getLogEncoding(), app.getLogPattern());
		}

		// Accepted socklets keep the order in which they appear in the file.
		applications.add(app);
	}

	public List getInformations()
	{
		return applications;
	}

	public SockletDeployInfo getInformation(String name)
	{
		// DInfoFinder compares each element's name with the argument and returns the matched
		// SockletDeployInfo itself.
		return (SockletDeployInfo)new DInfoFinder(name).get(applications);
	} 

	/**
	 * 設定ファイル読込用SAXパーサ生成(Digester)
	 */
	private Digester createDigester()
	{
		Digester digester = new Digester();
		digester.setValidating(false);
		// Pushing this object makes it the target of every call rule outside socklet elements.
		digester.push(this);
		// Each addCallParam binds an attribute to an argument position; absent attributes are
		// passed as null.
		digester.addCallMethod("XMLServer/system", "setSystemInfomation", 6);
		digester.addCallParam("XMLServer/system", 0, "port");
		digester.addCallParam("XMLServer/system", 1, "encoding");
		digester.addCallParam("XMLServer/system", 2, "buffersize");
		digester.addCallParam("XMLServer/system", 3, "timeout");
		digester.addCallParam("XMLServer/system", 4, "default");
		digester.addCallParam("XMLServer/system", 5, "classpath");
		digester.addCallMethod("XMLServer/system/command", "addAllowSystemCommand", 1);
		digester.addCallParam("XMLServer/system/command", 0, "allow");
		digester.addCallMethod("XMLServer/system/logger", "addSystemLogger", 4);
		digester.addCallParam("XMLServer/system/logger", 0, "mode");
		digester.addCallParam("XMLServer/system/logger", 1, "file");
		digester.addCallParam("XMLServer/system/logger", 2, "encoding");
		digester.addCallParam("XMLServer/system/logger", 3, "layoutPattern");
		digester.addCallMethod("XMLServer/log4j/property", "addLogProperty", 2);
		digester.addCallParam("XMLServer/log4j/property", 0, "key");
		digester.addCallParam("XMLServer/log4j/property", 1, "value");
		digester.addCallMethod("XMLServer/log4j/logger", "addLogger", 5);
		digester.addCallParam("XMLServer/log4j/logger", 0, "name");
		digester.addCallParam("XMLServer/log4j/logger", 1, "mode");
		digester.addCallParam("XMLServer/log4j/logger", 2, "file");
		digester.addCallParam("XMLServer/log4j/logger", 3, "encoding");
		digester.addCallParam("XMLServer/log4j/logger", 4, "layoutPattern");

		digester.addCallMethod("XMLServer/script", "setScriptInfomation", 4);
		digester.addCallParam("XMLServer/script", 0, "extention");
		digester.addCallParam("XMLServer/script", 1, "encoding");
		digester.addCallParam("XMLServer/script", 2, "dir");
		digester.addCallParam("XMLServer/script", 3, "class");
		digester.addCallMethod("XMLServer/script/init-param", "setScriptInitParam", 3);
		digester.addCallParam("XMLServer/script/init-param", 0, "application");
		digester.addCallParam("XMLServer/script/init-param", 1, "key");
		digester.addCallParam("XMLServer/script/init-param", 2, "value");

		// Inside a socklet element, call rules target the newly created SockletDeployInfo instead
		// of this object.
		digester.addObjectCreate("XMLServer/socklet", SockletDeployInfo.class);
		// Digester runs end actions in reverse order of registration, so setInformation and the
		// nested init-param and logger calls finish before addApplication receives the object,
		// letting it check the name, class and log file.
		digester.addSetNext("XMLServer/socklet", "addApplication");
		digester.addCallMethod("XMLServer/socklet", "setInformation", 3);
		digester.addCallParam("XMLServer/socklet", 0, "name");
		digester.addCallParam("XMLServer/socklet", 1, "class");
		digester.addCallParam("XMLServer/socklet", 2, "timeout");
		digester.addCallMethod("XMLServer/socklet/init-param", "addInitParam", 2);
		digester.addCallParam("XMLServer/socklet/init-param", 0, "key");
		digester.addCallParam("XMLServer/socklet/init-param", 1, "value");
		digester.addCallMethod("XMLServer/socklet/logger", "setLoggerInfo", 4);
		digester.addCallParam("XMLServer/socklet/logger", 0, "mode");
		digester.addCallParam("XMLServer/socklet/logger", 1, "file");
		digester.addCallParam("XMLServer/socklet/logger", 2, "encoding");
		digester.addCallParam("XMLServer/socklet/logger", 3, "layoutPattern");
		return digester;
	}

	/**
	 * Socklet配備情報検索クラス
	 */
	private class DInfoFinder extends Finder
	{
		public DInfoFinder(String name)
		{
			group.add(new DInfoFinderElement(true, name));
		}

		public Object getReturnValue(Object elem)
		{
			return elem;
		}

		private class DInfoFinderElement extends FinderElement
		{
			DInfoFinderElement(boolean not, String name)
			{
				super(not, name);
			}

			public Object getFindValue(Object elem)
			{
				// Elements of other types yield null, so they are not matched by name.
				if (!(elem instanceof SockletDeployInfo))
				{
					return null;
				}
				return ((SockletDeployInfo)elem).getName();
			}
		}
	}

	/**
	 * ScriptInfo情報検索クラス
	 */
	private class SInfoFinder extends Finder
	{
		public SInfoFinder(String extention)
		{
			group.add(new SInfoFinderElement(true, extention));
		}

		public Object getReturnValue(Object elem)
		{
			return elem;
		}

		private class SInfoFinderElement extends FinderElement
		{
			SInfoFinderElement(boolean not, String extention)
			{
				super(not, extention);
			}

			public Object getFindValue(Object elem)
			{
				// Elements of other types yield null, so they are not matched by extension.
				if (!(elem instanceof ScriptInfo))
				{
					return null;
				}
				return ((ScriptInfo)elem).getExtention();
			}
		}
	}
}
