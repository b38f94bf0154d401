/*
 * Lifecycle stages of a call; CallImpl starts every record at INVALID.
 */
package org.galsario.talk.ws;

/**
 *
 * Enumerating call states
 */
public enum State {

    INVALID,
    INITIATED,
    ALERTING,
    ESTABLISHED,
    DISCONNECTED
}
