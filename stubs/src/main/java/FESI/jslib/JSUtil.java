/*
 * Stand-in for FESI's JSUtil (FESI is served by no registry): makes an evaluator that runs
 * on Rhino.
 */
package FESI.jslib;

public class JSUtil {

    /**
     * Rhino reaches Java objects by itself, so the extensions (such as FESI.Extensions.JavaAccess)
     * need no loading.
     */
    public static JSGlobalObject makeEvaluator(String[] extensions) {
        return new JSGlobalObject();
    }
}
