/*
 * Mirrors one directory number's telephony activity over a WebSocket into Call records and reports
 * each change to registered observers. init builds the connection and its event handler, then
 * privInit connects, sends the directory number and waits for an inception message that supplies
 * terminal and address, retrying on failure. Each incoming message sets up terminal, address and
 * existing calls, turns an event into an added, updated or ended call, or updates terminal or
 * address state. Observers, terminal, address, the call table and the latch are static, so all
 * instances share them. makeCall, hangup and answer send JSON actions and need terminal and
 * address to be set first.
 */
package org.galsario.talk.ws;

import de.roderick.weberknecht.WebSocket;
import de.roderick.weberknecht.WebSocketConnection;
import de.roderick.weberknecht.WebSocketEventHandler;
import de.roderick.weberknecht.WebSocketException;
import de.roderick.weberknecht.WebSocketMessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WsClientImpl implements WsClient {
	
	/**
	 * Static, so observers added through any instance hear every instance's events; each
	 * notification loop locks this map while iterating.
	 */
	private static final Map<String, Observer> observers = new HashMap<String, Observer>();

    /**
     * Rebuilt on each init; send and close use the most recently built connection.
     */
    private WebSocket socket;

    /**
     * Both are fixed at construction, and uri is parsed only in init, so a malformed value
     * surfaces there as URISyntaxException.
     */
    private final String uri;
    private final String directoryNumber;

    /**
     * Null until an inception message arrives, then shared by every instance and updated by
     * updateState messages.
     */
    private static Terminal terminal;

    
    private static Address address;

    
    /**
     * Keyed by the id getCallID extracts. Nothing in this class removes entries, so ended calls
     * stay with state DISCONNECTED.
     */
    private static final HashMap<String, CallImpl> calls = new HashMap<>();

    //
    // used by internal mechanism
    private static CountDownLatch resultGate = new CountDownLatch(1);
    /**
     * privInit stops retrying and reports CTIInitException once failureCount reaches this value.
     */
    int maxFailureCount = 3;
    int failureCount = 0;

    //
    // log
    final static Logger logger = LoggerFactory.getLogger(WsClientImpl.class);

    //
    // constructor to initiate a new WS client
    //
    public WsClientImpl(String uri, String directoryNumber) {
        super();

        this.uri = uri;
        this.directoryNumber = directoryNumber;
    }

    //
    // init methode needed once constructor is called
    //
    public void init() throws WebSocketException, URISyntaxException, InterruptedException {

        // create socket listener
        URI url = new URI(this.uri);

        // handleReceiverError closes the connection, and only a close that throws is reported to
        // observers.
        socket = new WebSocketConnection(url) {
            @Override
            public void handleReceiverError() {
                try {
                    close();
                } catch (WebSocketException wse) {
                    synchronized (observers) {
                        for (Observer obs : observers.values()) {
                            obs.onException(wse);
                        }
                    }
                }
            }
        };

        socket.setEventHandler(new WebSocketEventHandler() {

            @Override
            public void onOpen() {
                synchronized (observers) {
                    for (Observer obs : observers.values()) {
                        obs.onOpened();
                    }
                }
            }

            @Override
            public void onMessage(WebSocketMessage message) {

                logger.info("New message " + message.getText());

                // The text is parsed into a tree and handled by its top-level key, checked in the
                // order inception, event, updateState; other messages are ignored.
                ObjectMapper mapper = new ObjectMapper();
                JsonFactory factory = mapper.getJsonFactory();
                try {
                    JsonParser jp = factory.createJsonParser(message.getText());
                    JsonNode json = mapper.readTree(jp);

                    if (json.has("inception")) {
                        if (json.get("inception").has("TerminalImpl") && json.get("inception").has("IntraProviderAddress")) {
                            // Each listed terminal overwrites the previous one, so only the last
                            // entry survives; the address loop below works the same way.
                            Iterator<JsonNode> it = json.get("inception").get("TerminalImpl").iterator();
                            while (it.hasNext()) {
                                JsonNode term = it.next();
                                terminal = new Terminal(term.get("id").getTextValue(), term.get("state").getTextValue());
                            }

                            Iterator<JsonNode> ita = json.get("inception").get("IntraProviderAddress").iterator();
                            while (ita.hasNext()) {
                                JsonNode addr = ita.next();
                                address = new Address(addr.get("id").getTextValue(), addr.get("state").getTextValue());
                            }

                            // Releases privInit's wait, but only when terminal and address lists
                            // arrive in the same message.
                            resultGate.countDown();
                        }
                        // Checked separately from the block above, so one inception can carry
                        // terminal, address and existing calls; address must already be set
                        // because each call is compared with its id.
                        if (json.get("inception").has("CallImpl")) {

                            Iterator<JsonNode> it = json.get("inception").get("CallImpl").iterator();
                            while (it.hasNext()) {
                                JsonNode call = it.next();
                                Iterator<JsonNode> methods = call.get("methods").iterator();

                                // Defaults to inbound and becomes outbound when the calling
                                // address equals this client's address id.
                                int calltype = Call.INBOUND;

                                String callid = call.get("id").getTextValue();
                                String callingNumber = "";
                                String calledNumber = "";
                                String callingTerminal = "";

                                // Each methods entry maps getter names to values, compared
                                // ignoring case; a later entry with the same name overwrites the
                                // earlier value.
                                while (methods.hasNext()) {
                                    JsonNode method = methods.next();
                                    Iterator<String> names = method.getFieldNames();
                                    while (names.hasNext()) {
                                        String name = names.next();
                                        if (name.equalsIgnoreCase("getCallingAddress") && method.get(name).getTextValue().equalsIgnoreCase(address.getId())) {
                                            calltype = Call.OUTBOUND;
                                        }
                                        if (name.equalsIgnoreCase("getCallingAddress")) {
                                            callingNumber = method.get(name).getTextValue();
                                        }
                                        if (name.equalsIgnoreCase("getCalledAddress")) {
                                            calledNumber = method.get(name).getTextValue();
                                        }
                                        if (name.equalsIgnoreCase("getCallingTerminal")) {
                                            callingTerminal = method.get(name).getTextValue();
                                        }

                                    }

                                }

                                // Existing calls are recorded as ESTABLISHED with the normal
                                // reason and an empty called terminal, so talk start is stamped at
                                // receipt and each fires newCall.
                                addCall(calltype, CallReason.REASON_NORMAL, State.ESTABLISHED, callid, callingNumber, callingTerminal, "", calledNumber);
                            }



                        }
                    } else if (json.has("event")) {

                        // Only events whose parent is this client's address or terminal are
                        // handled. Types are matched by substring, and the first branch that
                        // matches wins.
                        jtapievent event = jtapievent.fromJSON((ObjectNode) json);
                        if (event.getParent().equals(address.getId()) || event.getParent().equals(terminal.getId())) {
                            // Events because of CallControl(new call, ...)
                            if (event.getType().contains("CallCtlConnInitiatedEvImpl")) {
                                // valueOf needs the exact constant name, such as REASON_NORMAL;
                                // any other text throws, and the outer catch passes the error to
                                // observers.
                                addCall(Call.OUTBOUND, CallReason.valueOf(event.getMethods().get("getCiscoFeatureReason")), State.INITIATED, event.getMethods().get("getCall"), event.getMethods().get("getCallingAddress"), event.getMethods().get("getCallingTerminal"), "", "");

                            } else if (event.getType().contains("CallCtlConnOfferedEvImpl")) {
                                // Stored as INBOUND and ALERTING, keeping the called address and
                                // leaving the called terminal empty.
                                addCall(Call.INBOUND, CallReason.valueOf(event.getMethods().get("getCiscoFeatureReason")), State.ALERTING, event.getMethods().get("getCall"), event.getMethods().get("getCallingAddress"), event.getMethods().get("getCallingTerminal"), "", event.getMethods().get("getCalledAddress"));

                            } else if (event.getType().contains("ConnCreatedEvImpl") && event.getMethods().get("getCause").equalsIgnoreCase("110")) {
                                // Corresponding PickUp event so update the AddCall !!
                                synchronized (calls) {
                                    // Cause 110 updates a call already in the table: it sets the
                                    // called address if present, sets ESTABLISHED, which stamps
                                    // talk start, then fires callUpdated. Unknown ids are ignored.
                                    if (calls.containsKey(getCallID(event.getMethods().get("getCall")))) {
                                        if (event.getMethods().containsKey("getCalledAddress")) {
                                            calls.get(getCallID(event.getMethods().get("getCall"))).setCalledAddress(event.getMethods().get("getCalledAddress"));
                                        }
                                        calls.get(getCallID(event.getMethods().get("getCall"))).setStatus(State.ESTABLISHED);
                                        updateCall(calls.get(getCallID(event.getMethods().get("getCall"))));
                                    }
                                }
                            } else if (event.getType().contains("CallCtlConnEstablishedEvImpl")) {
                                // With cause 110 a fresh record is made, inbound only when the
                                // called address equals this client's address; it replaces any
                                // entry with the same id.
                                if (event.getMethods().get("getCause").equalsIgnoreCase("110")) {
                                    // Pickup event !!
                                    int type = Call.OUTBOUND;
                                    if (event.getMethods().get("getCalledAddress").equalsIgnoreCase(address.getId())) {
                                        type = Call.INBOUND;
                                    }
                                    addCall(type, CallReason.valueOf(event.getMethods().get("getCiscoFeatureReason")), State.ESTABLISHED, event.getMethods().get("getCall"), event.getMethods().get("getCallingAddress"), event.getMethods().get("getCallingTerminal"), "", event.getMethods().get("getCalledAddress"));
                                } else {
                                    // Corresponding PickUp event so update the AddCall !!
                                    synchronized (calls) {
                                        // Any other cause only updates a known call, exactly as
                                        // the created-connection branch does.
                                        if (calls.containsKey(getCallID(event.getMethods().get("getCall")))) {
                                            if (event.getMethods().containsKey("getCalledAddress")) {
                                                calls.get(getCallID(event.getMethods().get("getCall"))).setCalledAddress(event.getMethods().get("getCalledAddress"));
                                            }
                                            calls.get(getCallID(event.getMethods().get("getCall"))).setStatus(State.ESTABLISHED);
                                            updateCall(calls.get(getCallID(event.getMethods().get("getCall"))));
                                        }
                                    }
                                }
                            } else if (event.getType().contains("CallCtlConnDisconnectedEvImpl")) {
                                synchronized (calls) {
                                    if (calls.containsKey(getCallID(event.getMethods().get("getCall")))) {
                                        // DISCONNECTED stamps the end time before callEnded fires;
                                        // the record stays in the table.
                                        calls.get(getCallID(event.getMethods().get("getCall"))).setStatus(State.DISCONNECTED);
                                        endCall(calls.get(getCallID(event.getMethods().get("getCall"))));
                                    }
                                }
                            } else if (event.getType().contains("CiscoRTPOutputStartedEvImpl")) {

                                // RTP Stream get started... so surely
                                //the CallID is not known from ConnPickedUp/AuthorizeCallConnectEvent
                                synchronized (calls) {
                                    // Adds an inbound ESTABLISHED call only for an unknown id,
                                    // using the current calling address. addCall locks calls
                                    // again, which works because Java monitors are reentrant.
                                    if (!calls.containsKey(getCallID(event.getMethods().get("getCallID")))) {
                                        addCall(Call.INBOUND, CallReason.REASON_NORMAL, State.ESTABLISHED, event.getMethods().get("getCallID"), event.getMethods().get("getCurrentCallingAddress"), event.getMethods().get("getCallingTerminal"), "", event.getMethods().get("getCalledAddress"));
                                    }
                                }
                            }
                        }
                    } else if (json.has("updateState")) {
                        // An id matching neither terminal nor address is ignored.
                        String id = json.get("updateState").get("id").getTextValue();
                        if (id.equals(terminal.getId())) {
                            terminal.setState(json.get("updateState").get("state").getTextValue());
                        } else if (id.equals(address.getId())) {
                            address.setState(json.get("updateState").get("state").getTextValue());
                        }
                    }

                } catch (Exception ex) {
                    // Any failure while parsing or handling, such as a missing field or a terminal
                    // or address still null, goes to observers instead of being thrown.
                    synchronized (observers) {
                        for (Observer obs : observers.values()) {
                            obs.onException(ex);
                        }
                    }
                }

            }

            @Override
            public void onClose() {
                synchronized (observers) {
                    for (Observer obs : observers.values()) {
                        obs.onClosed();
                    }
                }
            }
        });
        // Reset so each init call gets the full number of attempts.
        failureCount = 0;
        privInit();
    }

    private void privInit() throws WebSocketException, InterruptedException {
        // connect to websocket
        socket.connect();

        // once connected we can ask for CTI
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put("directoryNumber", directoryNumber);
        send(node);

        // The latch is static with count one and is never recreated, so after any earlier
        // countdown this returns true at once and only the null checks decide.
        boolean normal = resultGate.await(30, TimeUnit.SECONDS);

        // if client object where initialized we are ok
        if (!normal || (address == null) || (terminal == null)) {
            // With maxFailureCount 3: the first failure makes the count 1 and the second makes it
            // 2, each retrying by recursion; the third makes it 3, stops, and sends
            // CTIInitException to every observer.
            failureCount++;
            close();
            if (failureCount < maxFailureCount) {
                privInit();
            } else {
                // notify the counter failure 
                close();
                synchronized (observers) {
                    for (Observer obs : observers.values()) {
                        obs.onException(new CTIInitException());
                    }
                }
            }
        }
    }

    /**
     * Serialises the node to JSON text; because any exception goes to observers, callers of
     * makeCall, hangup and answer never see a send failure.
     */
    private void send(ObjectNode node) {
        try {
            logger.info("Send " + node.toString());
            socket.send(node.toString());
        } catch (Exception e) {
            // like to send when websocket is not yet or closed
            synchronized (observers) {
                for (Observer obs : observers.values()) {
                    obs.onException(e);
                }
            }
        }
    }

    //
    // close the WS getConnection
    //
    public void close() {
        // Close errors are only logged, so this method never throws.
        try {
            socket.close();
        } catch (WebSocketException ex) {
            logger.error(ex.toString());
        }
    }

    public void addObserver(Observer observer) {
        if (observer != null) {
            synchronized (observers) {
                // The key is the map size at insertion, so observers get keys "0", "1" and so on;
                // adding the same observer twice registers it twice, and null is ignored.
                observers.put(String.valueOf(observers.size()), observer);
            }
        }
    }

    //
    // a terminal is tapi
    //
    public Terminal getTerminal() {
        return terminal;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Builds the table key from a call description. Text between the last '(' and the last ')' is
     * used, so "Call(123)" gives "123". Otherwise "7/42" gives "42,7" from the first two parts,
     * and anything else gives "", so such calls share one key.
     */
    private static String getCallID(String call) {
        if (call.contains("(")) {
            return call.substring(call.lastIndexOf("(") + 1, call.lastIndexOf(")"));
        } else if (call.contains("/")) {
            String[] ids = call.split("/");
            return ids[1] + "," + ids[0];
        } else {
            return "";
        }
    }

    /**
     * Empty party strings are skipped, leaving those fields at their empty default. The record is
     * stored under its extracted id, replacing any call with the same id, then newCall fires for
     * every observer.
     */
    private static void addCall(int type, CallReason reason, State status, String callid, String callingAddress, String callingTerminal, String calledTerminal, String calledAddress) {
        CallImpl call = new CallImpl(type, reason);

        // Set before storing, so a call created as ESTABLISHED gets its talk-start stamp at once.
        call.setStatus(status);
        call.setCallID(getCallID(callid));

        if (!callingAddress.isEmpty()) {
            call.setCallingAddress(callingAddress);
        }
        if (!callingTerminal.isEmpty()) {
            call.setCallingTerminal(callingTerminal);
        }
        if (!calledAddress.isEmpty()) {
            call.setCalledAddress(calledAddress);
        }
        if (!calledTerminal.isEmpty()) {
            call.setCalledTerminal(calledTerminal);
        }

        synchronized (calls) {
            calls.put(call.getCallID(), call);
        }

        synchronized (observers) {
            for (Observer obs : observers.values()) {
                obs.newCall(call);
            }
        }
    }

    private static void endCall(CallImpl call) {
        synchronized (observers) {
            for (Observer obs : observers.values()) {
                obs.callEnded(call);
            }
        }
    }

    private static void updateCall(CallImpl call) {
        synchronized (observers) {
            for (Observer obs : observers.values()) {
                obs.callUpdated(call);
            }
        }
    }

    public HashMap<String, Call> getCalls() {
        // Entries are copied under the lock so callers can iterate the result freely, but the Call
        // objects are the same ones the handler keeps mutating.
        HashMap<String, Call> c = new HashMap<>(calls.size());
        synchronized (calls) {
            for (Map.Entry<String, CallImpl> entry : calls.entrySet()) {
                c.put(entry.getKey(), entry.getValue());
            }
        }
        return c;
    }

    public HashMap<String, Call> getCurrentCalls() {
        HashMap<String, Call> c = new HashMap<>(calls.size());
        synchronized (calls) {
            for (Map.Entry<String, CallImpl> entry : calls.entrySet()) {
                // Current means any state except DISCONNECTED, including INVALID, INITIATED and
                // ALERTING.
                if (entry.getValue().getStatus() != State.DISCONNECTED) {
                    c.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return c;
    }

    //
    // methods to initiate call
    //
    public void makeCall(String destination) {
        // Sends action makeCall with this client's address and terminal ids and the destination as
        // parameter; without them it only logs.
        if (address != null && terminal != null) {
            // add Node
            ObjectNode node = JsonNodeFactory.instance.objectNode();
            node.put("action", "makeCall");
            node.put("address", address.getId());
            node.put("terminal", terminal.getId());
            node.put("parameter", destination);

            send(node);
        } else {
            logger.error("Can't makeCall to " + destination + ", address or terminal is null...");
        }
    }

    public void hangup(Call call) {
        if (address != null && terminal != null && call != null) {
            // add Node
            ObjectNode node = JsonNodeFactory.instance.objectNode();
            node.put("action", "hangup");
            node.put("address", address.getId());
            node.put("terminal", terminal.getId());
            // The parameter is the table key from getCallID, not the raw call text the server
            // sent; answer uses the same key.
            node.put("parameter", call.getCallID());
            send(node);
        } else {
            logger.error("Can't hangup call (" + call + "), address or terminal or call is null...");
        }
    }

    public void answer(Call call) {
        if (address != null && terminal != null && call != null) {
            // add Node
            ObjectNode node = JsonNodeFactory.instance.objectNode();
            node.put("action", "answer");
            node.put("address", address.getId());
            node.put("terminal", terminal.getId());
            node.put("parameter", call.getCallID());
            send(node);
        } else {
            logger.error("Can't answer call (" + call + "), address or terminal or call is null...");
        }
    }
}
