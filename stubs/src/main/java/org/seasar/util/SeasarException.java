/*
 * Stand-in for the Seasar container's SeasarException (Seasar is served by no registry):
 * an exception that carries a message code.
 */
package org.seasar.util;

public class SeasarException extends Exception {

    public SeasarException(String code) {
        super(code);
    }
}
