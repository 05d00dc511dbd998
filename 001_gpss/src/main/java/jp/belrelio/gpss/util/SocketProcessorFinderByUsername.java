/*
 * Single-condition finder whose only leaf, also kept as firstelement, compares a SocketProcessor's
 * user name with the given name exactly; the one-argument constructor tests equality, and other
 * item types give a null value.
 */
package jp.belrelio.gpss.util;

import jp.belrelio.gpss.SocketProcessor;

public class SocketProcessorFinderByUsername extends SocketProcessorFinder{


	public SocketProcessorFinderByUsername(String userName){

		firstelement = new SocketProcessorFinderByUsernameElement(true,userName);
		group.add( firstelement );
	}

	public SocketProcessorFinderByUsername(boolean not , String userName){

		firstelement = new SocketProcessorFinderByUsernameElement(not,userName);
		group.add( firstelement );
	}

	
	private class SocketProcessorFinderByUsernameElement extends FinderElement {

		SocketProcessorFinderByUsernameElement(boolean not,String userName){
			super(not,userName);
		}

		public Object getFindValue( Object elem ){
			if( !(elem instanceof SocketProcessor) ) return null;
			return ((SocketProcessor)elem).getUserName();
		}
	}

}
