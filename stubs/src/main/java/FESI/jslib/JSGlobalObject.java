/*
 * Stand-in for FESI's JSGlobalObject (FESI is served by no registry): the global scope of one
 * evaluator, run by Rhino. Every call enters and leaves a Rhino Context, since calls come from
 * several threads.
 */
package FESI.jslib;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSGlobalObject {

    private Scriptable scope;

    JSGlobalObject() {
        Context cx = Context.enter();
        try {
            scope = new ImporterTopLevel(cx);
        } finally {
            Context.exit();
        }
    }

    public void setMember(String name, Object value) {
        Context.enter();
        try {
            ScriptableObject.putProperty(scope, name, Context.javaToJS(value, scope));
        } finally {
            Context.exit();
        }
    }

    /**
     * Null for a name the scripts never defined.
     */
    public Object getMember(String name) {
        Context.enter();
        try {
            Object value = ScriptableObject.getProperty(scope, name);
            return value == Scriptable.NOT_FOUND ? null : value;
        } finally {
            Context.exit();
        }
    }

    public Object eval(String script) {
        Context cx = Context.enter();
        try {
            return cx.evaluateString(scope, script, "script", 1, null);
        } finally {
            Context.exit();
        }
    }

    public Object call(String functionName, Object[] args) {
        Context cx = Context.enter();
        try {
            Object function = ScriptableObject.getProperty(scope, functionName);
            if (!(function instanceof Function)) {
                throw Context.reportRuntimeError(functionName + " is not a function");
            }
            Object[] jsargs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                jsargs[i] = Context.javaToJS(args[i], scope);
            }
            return ((Function) function).call(cx, scope, scope, jsargs);
        } finally {
            Context.exit();
        }
    }
}
