/*
 * Single-condition finder whose only leaf compares a SocketProcessor's init parameter values for a
 * key with the given value. The values are wrapped in a FindArray, so equality passes when any
 * value matches and an empty list counts as absent; the two-argument constructor tests equality.
 */
package jp.belrelio.gpss.util;

import jp.belrelio.gpss.SocketProcessor;

public class SocketProcessorFinderByParameter extends SocketProcessorFinder {

	public SocketProcessorFinderByParameter(String key,String value){

		firstelement = new SocketProcessorFinderByParameterElement(true,key,value);
		group.add( firstelement );
	}

	public SocketProcessorFinderByParameter(boolean not , String key,String value){

		firstelement = new SocketProcessorFinderByParameterElement(not ,key,value);
		group.add( firstelement );
	}

	public class SocketProcessorFinderByParameterElement extends FinderElement {

		private String key;

		public SocketProcessorFinderByParameterElement(boolean not , String key , String value){
			super(not,value);
			this.key = key;
		}

		public Object getFindValue( Object elem ){

			if( !(elem instanceof SocketProcessor) ) return null;

			return new FinderElement.FindArray(this,((SocketProcessor)elem).getInitParams(key));
		}

	}

}
