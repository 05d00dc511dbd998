/*
 * Stand-in for FESI's JSObject (FESI is served by no registry): only the calls that
 * FesiJsSocklet makes, carried out by Rhino.
 */
package FESI.jslib;

public interface JSObject {

    public void setMember(String name, Object value);

    public Object getMember(String name);

    public Object eval(String script);

    public Object call(String functionName, Object[] args);
}
