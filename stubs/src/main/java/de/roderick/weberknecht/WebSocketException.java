/* Stand-in for the weberknecht WebSocket client library (not served by Maven Central): its failure. */
package de.roderick.weberknecht;

public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
