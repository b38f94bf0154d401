/* Stand-in for the weberknecht WebSocket client library (not served by Maven Central): socket events. */
package de.roderick.weberknecht;

public interface WebSocketEventHandler {

    void onOpen();

    void onMessage(WebSocketMessage message);

    void onClose();
}
