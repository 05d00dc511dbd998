/*
 * Single-condition finder whose only leaf, also kept as firstelement, compares a SocketProcessor's
 * client ID with the given id; the one-argument constructor tests equality, and other item types
 * give a null value.
 */
package jp.belrelio.gpss.util;

import jp.belrelio.gpss.SocketProcessor;

public class SocketProcessorFinderByID  extends SocketProcessorFinder{

	public SocketProcessorFinderByID(String id){

		firstelement = new SocketProcessorFinderByIDElement(true,id);
		group.add( firstelement );
	}

	public SocketProcessorFinderByID(boolean not,String id){

		firstelement = new SocketProcessorFinderByIDElement(not,id);
		group.add( firstelement );
	}


	private class SocketProcessorFinderByIDElement extends FinderElement {
		
		SocketProcessorFinderByIDElement( boolean not , String id){
			super(not,id);
		}

		public Object getFindValue( Object elem ){
			if( !(elem instanceof SocketProcessor) ) return null;
			return ((SocketProcessor)elem).getClientID();
		}
	}

}
