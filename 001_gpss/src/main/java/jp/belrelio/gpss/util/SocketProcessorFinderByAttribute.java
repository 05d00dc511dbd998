/*
 * Single-condition finder whose only group member, also kept as firstelement, compares a
 * SocketProcessor attribute looked up by key; the two-argument constructor tests equality. Items
 * that are not SocketProcessor yield null, which matches only a null-target equality test.
 */
package jp.belrelio.gpss.util;

import jp.belrelio.gpss.SocketProcessor;

public class SocketProcessorFinderByAttribute extends SocketProcessorFinder {


	public SocketProcessorFinderByAttribute(Object key,Object value){

		firstelement = new SocketProcessorFinderByAttributeElement(true,key,value);
		group.add( firstelement );
	}

	public SocketProcessorFinderByAttribute(boolean not,Object key,Object value){

		firstelement = new SocketProcessorFinderByAttributeElement(not,key,value);
		group.add( firstelement );
	}


	public class SocketProcessorFinderByAttributeElement extends FinderElement {

		private Object key;

		public SocketProcessorFinderByAttributeElement( boolean not , Object key,Object value){
			super(not,value);
			this.key = key;
		}

		public Object getFindValue( Object elem ){

			if( !(elem instanceof SocketProcessor) ) return null;

			return ((SocketProcessor)elem).getAttribute(key);
		}
	}


}
