/*
 * Evaluates a tree of AND/OR conditions against list items: a Finder holds an ordered group of
 * child finders and leaf elements, built through the add methods or by parsing a condition string,
 * with subclasses supplying group finders and leaves. getList and get filter a list through equals
 * and map hits with getReturnValue.
 */
package jp.belrelio.gpss.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class Finder extends FinderBase {

	/**
	 * Children in evaluation order; each child's own flag says how it joins the running result.
	 */
	protected LinkedList group = new LinkedList();
	/**
	 * Set by single-condition subclasses to their one leaf, so addFinder can move that leaf rather
	 * than its wrapper.
	 */
	protected FinderElement firstelement = null;
	
	public Finder(){
		super();
		this.and = true ;
	}
	
    /**
     * Used as the match test. Starts from true and applies every child with no short-circuit or
     * precedence: children A(and), B(or), C(and) give ((true & A) | B) & C, and an empty group
     * matches everything.
     */
    public boolean equals( Object elem ){
	    boolean ret = true ;

	    FinderBase next = null ;
	    for(Iterator it = group.iterator(); it.hasNext(); ){
	    	next = (FinderBase)it.next();
		    ret = next.connect(ret,next.equals(elem));
	    }
	    return ret ;
    }
	
    public void addGroup(boolean and,Finder g){
    	g.isAND( and );
   		group.add( g );
    }
    
    public void addFinder(boolean and,Finder finder){
    	
    	FinderElement next = finder.firstelement ;
    	if( next == null ) return ;
    	
    	next.isAND( and );
    	
    	group.add(next);
    }
    	
    public void addFinder(boolean and,FinderElement finder){
    	
    	finder.isAND(and);
    	group.add(finder);
    }
    
    public void addFinder(String op,String condition) throws FinderCreatingException{

        FinderConditionInterpreter.interpret(this, op, condition);

    }
    
    public List getList(List list){

	    List ret = new ArrayList();

	    Iterator it = list.iterator();
	    while(it.hasNext()){
		    Object elem = it.next();
		    if( this.equals( elem ) )
                ret.add( getReturnValue( elem ) );
		}

	    return ret ;
	}
    
    public Object get(List list){
	    
	    Object elem = null ;
        Iterator it = list.iterator();

	    while(it.hasNext()){
		    elem = it.next();
		    if( this.equals( elem ) ) return getReturnValue( elem );
		}

	    return null ;
	}
    
    protected Finder createNewFinder(){return null;}
    protected void setNextFinder(boolean con,boolean not,String column,String value){}
    
    protected void setCondition (String condition){
    	setNextCondition(this, new Condition(condition));
    }    
    
    /**
     * A '(' recurses with a child finder on the shared cursor, which stops after its ')', and the
     * connector read before the '(' joins that group; a==1&(b==2|c==3) gives a(and), then a group
     * of b(and), c(or).
     */
    private static Finder setNextCondition(Finder ret, Condition condition) {

        if( ret == null ) return null ;

        
        boolean con = true;	//接続方法 &のときtrue |のときfalse
        boolean not = true;	//条件判定 =のときtrue !=のときfalse
        
        StringBuffer column = new StringBuffer();
        StringBuffer value = null;

        
        while( condition.hasNext() ){
        	char next = condition.next();
        	
        	if( next == '(' ){
        		ret.addGroup( con , setNextCondition(ret.createNewFinder(), condition) );
        	}
        	else if(( next == '=' || next == '!') && condition.hasNext() ){
        		char operator = condition.next();
        		if( operator == '=' ){
        			not = (next != '!' );
        			value = new StringBuffer();
        		}
        	}
        	else if( next == ' ' || next == '&' || next == '|' || next == ')' ){

        		// A separator flushes a finished pair and resets the flags; there is no quoting,
        		// so a value ends at the first space, &, | or ).
        		if( value != null && value.length() > 0 ){
				    ret.setNextFinder(
					    con ,
					    not ,
					    column.toString(),
					    value.toString());

					column = new StringBuffer();
					value = null;
					con = true;
					not = true;
        		}

				if( next == ')' ) break;
				if( next == '&' ) con = true;
				if( next == '|' ) con = false;
        	}
        	else {
        		if( value != null ) value.append(next);
        		else column.append(next);
        	}      	
        }

		if( value != null && value.length() > 0 ){
		    ret.setNextFinder(
			    con ,
			    not ,
			    column.toString(),
			    value.toString());

			column = new StringBuffer();
			value = null;
			con = true;
		}

        return ret;
    }
    
	public abstract Object getReturnValue(Object elem);

	private static class Condition {

		String condition;
		
		Condition(String c){
			condition = c;
			idx = 0;
		}
		
		int idx=0;
		
		char next(){
			if( idx == condition.length() ) return '\0';
			return  condition.charAt(idx++);
		}
		
		boolean hasNext(){
			if( idx >= condition.length() ) return false;
			return true;
		}
		
	}

}
