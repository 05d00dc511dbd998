/*
 * Leaf test comparing one value read from an item by the subclass against a stored target; not
 * true means the test passes on equality, false inverts it.
 */
package jp.belrelio.gpss.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FinderElement extends FinderBase {

	private Object find;
	private boolean not;
	
	public FinderElement(boolean not,Object find){
		this.find = find;
		this.not = not;
		this.and = true;
	}

    public boolean equals( Object elem ){

	    if( elem == null ) return false ;

	    Object val = getFindValue(elem);

	    // A null target tests for absence: a null value or an empty FindArray.
	    if( find == null ){
		    if( val != null && val instanceof FindArray ){
			    return (!not ^ ((FindArray)val).size() == 0);
		    }
		    else{
			    return !not ^ val == null ;
		    }
	    }

	    if( val == null ) return false ;
        
        // A multi-valued result matches when any member equals the target, or, for the inverted
        // test, when none does; an empty array never matches.
        if( val instanceof FindArray ){

	        if( ((FindArray)val).size() == 0 ) return false ;

        	Iterator it = ((FindArray)val).iterator();
        	while( it.hasNext() ){
        		if(  find.equals( it.next() ) ) return not ;
        	}
        	return !not ;

        }

	    return ( !not ^ find.equals(val) ) ;
    }

	public abstract Object getFindValue( Object elem );


	static protected class FindArray extends ArrayList
	{
		final FinderElement element;
	
		public FindArray(FinderElement findelement,List param){
			super(param);
			this.element = findelement;
		}
	}
	
}
