/*
 * Class loader whose only search path is one deployment directory, with the given parent loader
 * behind it. loadSocklet loads a class by name and instantiates it through its no-argument
 * constructor as a Socklet.
 */
package jp.belrelio.gpss.system;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import jp.belrelio.gpss.Socklet;

/**
 * Socklet配置ディレクトリからSockletクラスを読み込むクラスローダです。
 * クラスはまず親のクラスローダに問い合わせます。
 */
public class SockletLoader extends URLClassLoader {

	/**
	 * @param dir Socklet配置ディレクトリ
	 * @param parent 親のクラスローダ
	 */
	public SockletLoader(File dir, ClassLoader parent){
		super(new URL[]{toURL(dir)}, parent);
	}

	/**
	 * The helper is static because it runs inside the super(...) call, before the instance exists.
	 */
	private static URL toURL(File dir){
		try{
			return dir.toURI().toURL();
		}
		catch(MalformedURLException e){
			// The checked exception becomes an unchecked one carrying the directory's absolute
			// path.
			throw new IllegalArgumentException(dir.getAbsolutePath());
		}
	}

	/**
	 * 指定のクラスのSockletを生成します。
	 * @param className クラス名
	 * @return Socklet
	 * @throws ClassCastException Sockletではないクラスの場合
	 */
	public Socklet loadSocklet(String className)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		return (Socklet)loadClass(className).newInstance();
	}
}
