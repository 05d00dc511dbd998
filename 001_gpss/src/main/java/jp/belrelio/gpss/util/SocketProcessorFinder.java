/*
 * Concrete finder over SocketProcessor items that returns matched items as they are and maps
 * parsed columns to single-leaf finders for parameters, attributes, user name and client ID.
 */
package jp.belrelio.gpss.util;

public  class SocketProcessorFinder extends Finder {


    public Object getReturnValue( Object elem ){
	    return elem ;
    }


    protected Finder createNewFinder(){
        return new SocketProcessorFinder();
    }
     
	protected void setNextFinder(boolean con,boolean not,String column,String value){


		// Columns under two characters are ignored. "p.<name>" tests an init parameter,
		// "a.<name>" an attribute, and "username" is case-insensitive. Other columns are ignored
		// without error.
		if( column == null || column.length() < 2 ) return ;
		
		if( column.charAt(1) == '.' ){
				
			if(column.charAt(0) == 'p' ){
				// The single-leaf finder goes through addFinder(boolean, Finder), which moves only
				// its leaf into this group.
				addFinder(
					con ,
					new SocketProcessorFinderByParameter(
						not ,
						column.substring(2),
						value) 	);
			}
			else if(column.charAt(0) == 'a' ){
				addFinder(
					con ,
					new SocketProcessorFinderByAttribute(
						not ,
						column.substring(2),
						value) 	);
			}
		}else if( column.equalsIgnoreCase("username") ){
			addFinder(
				con ,
				new SocketProcessorFinderByUsername(
					not ,
					value) 	);
		}else if( column.equalsIgnoreCase("id") ){
			addFinder(
				con ,
				new SocketProcessorFinderByID(
					not ,
					value) 	);
		}
	}

    /**
     * Parses with the character scanner in Finder; getFinder instead uses the condition
     * interpreter, joining the result with &.
     */
    public static SocketProcessorFinder create(String condition){
		SocketProcessorFinder ret = new SocketProcessorFinder();
		ret.setCondition(condition);
		return ret;
    }

    public static Finder getFinder(String condition) throws FinderCreatingException{
		return FinderConditionInterpreter.interpret(new SocketProcessorFinder(), "&",condition);
    }
    
}
