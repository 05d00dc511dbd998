/*
 * Builds a Finder from a condition string by splitting at & and | delimiters, recursing into a
 * leading parenthesised group and passing each column==value or column!=value term to the finder's
 * setNextFinder with the connector that preceded it.
 */
package jp.belrelio.gpss.util;

public class FinderCreatorOld {

	
	public Finder create(Finder ret,String condition){

		if( ret == null ) return null ;
		
		if( condition == null || condition.length() == 0 ) return ret ;
		
		condition = condition.trim();

		String con = "&" ;
		int idx = getNextDelimiter(condition);

		int lst = 0 ;

		// A leading group is read even when no delimiter follows it, as in "a==1&(b==2)".
		while( idx >= 0 || ( condition.length() > 2 && condition.charAt(0) == '(' ) ){

			if( condition.length() > 2 && condition.charAt(0) == '(' ){
				// The group runs to the last ) in the remaining text. For (a==1)&b==2 the group
				// gets a==1, the remainder &b==2 yields an empty term that is skipped, and b==2 is
				// added with &.
				lst = condition.lastIndexOf(')');
				if(lst > 0 ){
					ret.addGroup("&".equals(con) , create(ret.createNewFinder(),condition.substring(1,lst)) );
					if( condition.length() >= (lst+1) ){
						condition = condition.substring(lst+1);
						idx = getNextDelimiter(condition);
						continue;
					}
				}else{
					ret.addGroup("&".equals(con),create( ret.createNewFinder(),condition.substring(1)) );
				}
				condition = "";
				break;
			}

			setNextFinder(ret,con,condition.substring( 0 , idx ).trim());

			con = condition.substring(idx,idx+1);
			condition = condition.substring(idx+1).trim();
			idx = getNextDelimiter(condition);

		}

		setNextFinder(ret,con,condition.trim());

		return ret ;
	}

	private int getNextDelimiter(String cond){

		// Delimiters inside the first quoted section are skipped by searching from its closing
		// quote; later quotes are not considered. For name=="a&b"&x==1 this returns the & after
		// the closing quote.
		int idxQ = cond.indexOf('"');
		int stidx = -1;
		if(idxQ >= 0) stidx =  cond.indexOf('"',idxQ+1);

		int idxOr = cond.indexOf("|");

		if( idxQ >= 0 && idxQ < idxOr )	idxOr = cond.indexOf("|",stidx);

		int idx = cond.indexOf("&");
		if( idxQ >= 0 && idxQ < idx )	idx = cond.indexOf("&",stidx);

		if( idx < 0 || ( idxOr >= 0 && idxOr < idx ) ) idx = idxOr;

		return idx ;		
	}
	
	private void setNextFinder(Finder ret,String con,String condition){
		if( ret == null || condition == null || condition.length() == 0 ) return ;


		
		boolean not = true ;
		
		// == is tried first; not stays true for equality and false for !=, and a term with neither
		// operator is dropped.
		int eqidx = condition.indexOf("==");
		if( eqidx < 0 ){
			not = false ; 
			eqidx = condition.indexOf("!=");
			if( eqidx < 0 ) return ;
		}

		boolean connect = "&".equals(con);

		String column = condition.substring( 0 , eqidx ).trim();
		String value = condition.substring(eqidx+2).trim();
		
		// The literal null becomes a null value, which tests for absence. Otherwise one leading
		// and one trailing quote are stripped and &quot; becomes a quote.
		if( "null".equals(value) ){
			value = null;
		}else{

			if( value.length() > 1 ){
				if( value.charAt(0) == '"' ) value = value.substring(1);
				if( value.charAt(value.length()-1) == '"' ) value = value.substring(0,value.length()-1);
				value = value.replaceAll("&quot;","\"");
			}

		}

		ret.setNextFinder(
		connect ,
		not ,
		column,
		value);
	
	}
	
}
