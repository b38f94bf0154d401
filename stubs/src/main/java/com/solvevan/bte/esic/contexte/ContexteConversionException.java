/* Stand-in for the portal's API: a context that cannot be turned into or read from a string. */
package com.solvevan.bte.esic.contexte;

public class ContexteConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContexteConversionException(String message) {
        super(message);
    }
}
