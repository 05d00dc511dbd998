/*
 * Checked exception thrown by the typed attribute getters when the key is missing or holds a value
 * of another type.
 */
package jp.belrelio.gpss;

/**
 * Attribute取得時にAttributeの型が不正な場合に発生する例外クラスです。
 * このクラスのインスタンスが生成されるのは、{@link SocketProcessor#getAttributeInt},
 * {@link SocketProcessor#getAttributeLong}、{@link SocketProcessor#getAttributeDouble}、
 * {@link SocketProcessor#getAttributeBoolean}のメソッドを使用して、それぞれの型の属性を取得しようとしたけど、
 * 登録されているものがそれとは異なっていた場合に発生します。
 */
public class AttributeException extends SockletException {
    public AttributeException() {
        super();
    }

    /**
     * The message is passed unchanged to SockletException.
     */
    public AttributeException(String msg) {
        super(msg);
    }
}
