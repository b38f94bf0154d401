package org.galsario.talk.ws;

/**
 * passed to the observers when address or terminal is still null after init
 *
 */
public class CTIInitException extends Exception {

    /**
     * Carries no message or cause, so observers can only tell it apart by its type.
     */
    public CTIInitException() {
        super();
    }
}
