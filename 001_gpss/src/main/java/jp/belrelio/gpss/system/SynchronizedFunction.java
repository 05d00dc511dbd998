/*
 * Wraps a Rhino script function so that each call runs inside a Java monitor, which makes calls
 * sharing the same lock run one at a time. The call itself passes straight through to the wrapped
 * function kept by Delegator.
 */
package jp.belrelio.gpss.system;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

class SynchronizedFunction extends Delegator
{
	private Object lockObj;

	public SynchronizedFunction( Scriptable aFunction )
	{
		super(aFunction);
		lockObj = null;
	}
	
	public SynchronizedFunction( Scriptable aFunction, Object lockObject )
	{
		super(aFunction);
		lockObj = lockObject;
	}

	public Object call(
		Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException	
	{
		// With no lock object given, the lock is the call's this-object, so calls on the same
		// script object exclude each other while calls on different objects may overlap.
		if( lockObj==null )
			synchronized( thisObj )
			{
				return ((Function)this.obj).call( cx, scope, thisObj, args );
			}
		else
			synchronized( lockObj )
			{
				return ((Function)this.obj).call( cx, scope, thisObj, args );
			}
	}
}
