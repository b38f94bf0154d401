/* Stand-in for the weberknecht WebSocket client library (not served by Maven Central): the socket. */
package de.roderick.weberknecht;

public interface WebSocket {

    void setEventHandler(WebSocketEventHandler eventHandler);

    void connect() throws WebSocketException;

    void send(String data) throws WebSocketException;

    void close() throws WebSocketException;
}
