/*
 * Keeps initialization parameters as an ordered list of {key, value} pairs and synchronizes every
 * method on the instance. Each lookup scans the whole list, so getInitParam returns the value that
 * was added first for a key. setInitParam removes every earlier pair for its key and then appends
 * a new one, which moves that key to the end of the order.
 */
package jp.belrelio.gpss.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 初期化パラメータを登録順に保持するクラスです。
 * 1つのキーに複数の値を持つことができます。
 */
public class InitParamContainerImpl implements InitParamContainer {

	/** 登録順のパラメータ({キー, 値}の配列)のリスト */
	private ArrayList params = new ArrayList();

	/**
	 * 初期化パラメータを1つ追加します。同じキーの値はそのまま残ります。
	 * @param key 初期化パラメータ名
	 * @param value 初期化パラメータ値
	 */
	public synchronized void addInitParam(String key, String value){
		params.add(new String[]{key, value});
	}

	/**
	 * 初期化パラメータを設定します。同じキーの値はすべて置き換えられます。
	 * @param key 初期化パラメータ名
	 * @param value 初期化パラメータ値
	 */
	public synchronized void setInitParam(String key, String value){
		Iterator it = params.iterator();
		while(it.hasNext()){
			// The pair is removed through the iterator, so the scan can go on without a
			// ConcurrentModificationException; a null key throws NullPointerException here.
			if(key.equals(((String[])it.next())[0])) it.remove();
		}
		addInitParam(key, value);
	}

	/**
	 * すべての初期化パラメータを指定のコンテナに追加します。
	 * @param other 追加先
	 */
	public synchronized void copyInitParamsTo(InitParamContainerImpl other){
		Iterator it = params.iterator();
		while(it.hasNext()){
			String[] param = (String[])it.next();
			other.addInitParam(param[0], param[1]);
		}
	}

	public synchronized String getInitParam(String name){
		List values = getInitParams(name);
		// Example: after addInitParam("k","1") and then addInitParam("k","2"), this returns "1"; a
		// name that was never added gives null.
		return values.isEmpty() ? null : (String)values.get(0);
	}

	public synchronized List getInitParams(String name){
		ArrayList ret = new ArrayList();
		Iterator it = params.iterator();
		while(it.hasNext()){
			String[] param = (String[])it.next();
			// Matching values are collected in the order they were added; a null name throws
			// NullPointerException.
			if(name.equals(param[0])) ret.add(param[1]);
		}
		return ret;
	}

	/**
	 * 初期化パラメータを"キー=値"の形式で登録順に返します。
	 */
	public synchronized List getInitParams(){
		ArrayList ret = new ArrayList();
		Iterator it = params.iterator();
		while(it.hasNext()){
			String[] param = (String[])it.next();
			ret.add(param[0] + "=" + param[1]);
		}
		return ret;
	}

	public synchronized List getInitParamKeys(){
		ArrayList ret = new ArrayList();
		Iterator it = params.iterator();
		while(it.hasNext()){
			String key = ((String[])it.next())[0];
			// The contains check keeps only the first occurrence of each key, so keys added as a,
			// b, a come back as [a, b].
			if(!ret.contains(key)) ret.add(key);
		}
		return ret;
	}

	public synchronized boolean hasInitParam(String name){
		return !getInitParams(name).isEmpty();
	}
}
