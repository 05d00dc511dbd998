/*
 * Connector flag for joining a child's result: & when set, | otherwise, neither short-circuiting.
 */
package jp.belrelio.gpss.util;

public abstract class FinderBase {

	protected boolean and = true;

	public boolean isAND(){
		return and ;
	}
	public void isAND(boolean value){
		and = value ;
	}

	public boolean connect(boolean b1, boolean b2){
		if( and ) return ( b1 & b2 );
		else	  return ( b1 | b2 );
	}

}
