/*
 * Something identified by a text id with a text state.
 */
package org.galsario.talk.ws;

public interface Observable {

    public String getId();

    public String getState();
}
