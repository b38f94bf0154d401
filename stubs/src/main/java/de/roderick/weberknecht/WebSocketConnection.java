/*
 * Stand-in for the weberknecht WebSocket client library (not served by Maven Central): a
 * connection whose work is done by the JDK's java.net.http WebSocket client.
 */
package de.roderick.weberknecht;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

public class WebSocketConnection implements WebSocket {

    private final URI url;
    private WebSocketEventHandler eventHandler;
    private java.net.http.WebSocket socket;

    public WebSocketConnection(URI url) {
        this.url = url;
    }

    @Override
    public void setEventHandler(WebSocketEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Blocks until the socket is open; each call opens a new socket.
     */
    @Override
    public void connect() throws WebSocketException {
        // Calling connect while a socket is already open just replaces the socket field and leaves
        // the earlier socket open; weberknecht's connect throws a WebSocketException when already
        // connected.
        try {
            socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(url, new Receiver()).join();
        } catch (CompletionException e) {
            throw new WebSocketException("error while connecting: " + e.getCause(), e.getCause());
        }
    }

    @Override
    public void send(String data) throws WebSocketException {
        if (socket == null) {
            throw new WebSocketException("error while sending text data: not connected", null);
        }
        try {
            socket.sendText(data, true).join();
        } catch (CompletionException e) {
            throw new WebSocketException("error while sending text data: " + e.getCause(), e.getCause());
        }
    }

    @Override
    public void close() throws WebSocketException {
        if (socket == null) {
            return;
        }
        java.net.http.WebSocket closing = socket;
        socket = null;
        try {
            closing.sendClose(java.net.http.WebSocket.NORMAL_CLOSURE, "").join();
        } catch (CompletionException e) {
            closing.abort();
            throw new WebSocketException("error while closing websocket connection: " + e.getCause(), e.getCause());
        }
    }

    /**
     * Called when receiving fails.
     */
    public void handleReceiverError() {
    }

    private class Receiver implements java.net.http.WebSocket.Listener {

        private final StringBuilder text = new StringBuilder();

        @Override
        public void onOpen(java.net.http.WebSocket webSocket) {
            eventHandler.onOpen();
            webSocket.request(1);
        }

        @Override
        public CompletionStage<?> onText(java.net.http.WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                WebSocketMessage message = new WebSocketMessage(text.toString());
                text.setLength(0);
                eventHandler.onMessage(message);
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(java.net.http.WebSocket webSocket, int statusCode, String reason) {
            eventHandler.onClose();
            return null;
        }

        @Override
        public void onError(java.net.http.WebSocket webSocket, Throwable error) {
            // handleReceiverError has an empty body in this stub, so a receive error closes
            // nothing and calls no handler method; in weberknecht it closes the connection if it
            // is still connected.
            handleReceiverError();
        }
    }
}
