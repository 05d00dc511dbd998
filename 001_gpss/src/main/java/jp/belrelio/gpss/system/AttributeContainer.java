package jp.belrelio.gpss.system;

import java.util.Set;

import jp.belrelio.gpss.AttributeException;

/**
 * 属性操作インタフェース
 */

public interface AttributeContainer{
	/**
	 * 属性の値を設定する.
	 * 
	 * @param key
	 *            属性キー
	 * @param v
	 *            新しい値
	 * @see #getAttribute( Object )
	 */
	public void setAttribute( Object key, Object v );

	/**
	 * 属性の値を取得する.
	 * 
	 * @param key
	 *            属性キー
	 * @return 属性の値
	 */
	public Object getAttribute( Object key );

	/**
	 * 属性(属性キーと値のマップ)を取得する.
	 * 
	 * @return 属性群
	 * @see #getAttribute( Object )
	 */
	public Set getAttributes();

	/**
	 * 属性キーの有無を判定する.<BR>
	 * 
	 * @param k
	 *            評価する属性キー
	 * @return 設定されていれば true ,未設定/解除済みなら false
	 */
	public boolean containsAttributeKey( Object k );

	/**
	 * キーの一覧を取得する.
	 * 
	 * @return 属性キーの一覧
	 */
	public Set getAttributeKeys();

	/**
	 * 属性キーを解除する.
	 * 
	 * @param k
	 *            除去される要素のキー。
	 * @return 除去された要素の値、空の場合などは null
	 */
	public Object removeAttribute( Object k );

	/**
	 * 属性の値を設定する(int型).
	 * 
	 * @param key
	 *            属性キー
	 * @param val
	 *            新しい値
	 * 
	 * @see #getAttribute( Object )
	 */
	public void setAttribute( Object key, int val );

	/**
	 * intとして属性の値を取得する.
	 * 
	 * @param key
	 *            属性キー
	 * @return 属性の値
	 * @exception AttributeException
	 *                intとして正しく取得できない場合
	 */
	public int getAttributeInt( Object key ) throws AttributeException;

	/**
	 * 属性の値を設定する(long型).
	 * 
	 * @param key
	 *            属性キー
	 * @param val
	 *            新しい値
	 * @see #getAttribute( Object )
	 */
	public void setAttribute( Object key, long val );

	/**
	 * longとして属性の値を取得する.
	 * 
	 * @param key
	 *            属性キー
	 * @return 属性の値
	 * @exception AttributeException
	 *                longとして正しく取得できない場合
	 * @see #getAttribute( Object )
	 */
	public long getAttributeLong( Object key ) throws AttributeException;

	/**
	 * 属性の値を設定する(double型).
	 * 
	 * @param key
	 *            属性キー
	 * @param val
	 *            新しい値
	 * @see #getAttribute( Object )
	 */
	public void setAttribute( Object key, double val );

	/**
	 * doubleとして属性の値を取得する.
	 * 
	 * @param key
	 *            属性キー
	 * @return 属性の値
	 * @exception AttributeException
	 *                doubleとして正しく取得できない場合
	 * @see #getAttribute( Object )
	 */
	public double getAttributeDouble( Object key ) throws AttributeException;

	/**
	 * 属性の値を設定する(BOOLEAN).
	 * 
	 * @param key
	 *            属性キー
	 * @param val
	 *            新しい値
	 * @see #getAttribute( Object )
	 */
	public void setAttribute( Object key, boolean val );

	/**
	 * boolean値として属性の値を取得する.
	 * 
	 * @param key
	 *            属性キー
	 * @return 属性の値
	 * @exception AttributeException
	 *                booleanとして正しく取得できない場合
	 * @see #getAttribute( Object )
	 */
	public boolean getAttributeBoolean( Object key ) throws AttributeException;
}
