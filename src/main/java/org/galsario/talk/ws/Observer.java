/*
 * Callbacks for call changes and for connection open, close and error events.
 */
package org.galsario.talk.ws;

public interface Observer {

    public void newCall(Call call);

    public void callEnded(Call call);

    public void callUpdated(Call call);

    public void onException(Exception e);

    public void onClosed();

    public void onOpened();
}
