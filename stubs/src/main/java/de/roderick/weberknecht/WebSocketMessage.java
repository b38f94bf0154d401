/* Stand-in for the weberknecht WebSocket client library (not served by Maven Central): a received text. */
package de.roderick.weberknecht;

public class WebSocketMessage {

    private final String text;

    public WebSocketMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
