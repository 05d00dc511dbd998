package jp.belrelio.gpss.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One element with attributes, written as &lt;name a="v" /&gt; and sent through a socklet.
 * Attributes keep the order in which they were first set; setting one again replaces its value.
 */
public class SimpleXMLCreator {

	private String name;
	private GeneralSocklet socklet;
	private ArrayList keys = new ArrayList();
	private Hashtable attributes = new Hashtable();

	public SimpleXMLCreator(String name, GeneralSocklet socklet){
		this.name = name;
		this.socklet = socklet;
	}

	public String getName(){
		return name;
	}

	/**
	 * The value is kept as its string form.
	 */
	public void setAttribute(String key, Object value){
		if( !attributes.containsKey(key) ) keys.add(key);
		attributes.put(key, String.valueOf(value));
	}

	public String toString(){
		StringBuffer ret = new StringBuffer("<").append(name);
		for(Iterator it = keys.iterator(); it.hasNext(); ){
			String key = (String)it.next();
			ret.append(' ').append(key).append("=\"");
			ret.append(escape((String)attributes.get(key)));
			ret.append('"');
		}
		return ret.append(" />").toString();
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and the double quote, so the text can stand in an attribute value
	 * or as element content. A null value is written as "null".
	 */
	public static String escape(String value){
		String s = String.valueOf(value);
		StringBuffer ret = new StringBuffer();
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch( c ){
			case '&': ret.append("&amp;"); break;
			case '<': ret.append("&lt;"); break;
			case '>': ret.append("&gt;"); break;
			case '"': ret.append("&quot;"); break;
			default: ret.append(c);
			}
		}
		return ret.toString();
	}

	public boolean send(SocketProcessor client){
		return client.send(toString());
	}

	public void send(String condition){
		socklet.sendToClients(toString(), condition);
	}

	public void send(Finder finder){
		socklet.sendToClients(toString(), finder);
	}

	/**
	 * Reads the name and attributes of the root element; null when the text is not well-formed.
	 */
	public static SimpleXMLCreator parse(String xml, final GeneralSocklet socklet){
		final SimpleXMLCreator[] ret = new SimpleXMLCreator[1];
		try{
			// Messages come from clients, so no DOCTYPE (and with it no external entity) is read.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(
				new InputSource(new StringReader(xml)),
				new DefaultHandler(){
					public void startElement(String uri, String localName, String qName, Attributes attrs){
						if( ret[0] != null ) return;
						ret[0] = new SimpleXMLCreator(qName, socklet);
						for(int i = 0; i < attrs.getLength(); i++){
							ret[0].setAttribute(attrs.getQName(i), attrs.getValue(i));
						}
					}
				});
		}
		catch(Exception e){
			return null;
		}
		return ret[0];
	}

}
