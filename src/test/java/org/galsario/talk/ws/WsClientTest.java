/*
 * Tests the websocket client for directory number 1001, with server messages injected into the
 * gateway through commande. An observer queues each call event as its kind, call id and state, and
 * every test reads that queue in order, waiting up to five seconds per event. The client is built
 * from url.F0029 in the settings and initialised once, so all tests share its calls, terminal and
 * address.
 */
package org.galsario.talk.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solvevan.bte.services.serviceconf.ConfigurationManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PasserelleTelephonie;
import stubs.Serveurs;

public class WsClientTest {

    private static PasserelleTelephonie passerelle;

    private static WsClient client;

    private static final BlockingQueue<String> evenements = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void connecter() throws Exception {
        passerelle = Serveurs.demarrer();
        client = WsFactory.getClient(ConfigurationManager.getInstance().getServiceConfiguration().getConfiguration().getString("url.F0029"), "1001");
        client.addObserver(new Observer() {
            public void newCall(Call call) {
                evenements.add("newCall " + call.getCallID() + " " + call.getStatus());
            }

            public void callEnded(Call call) {
                evenements.add("callEnded " + call.getCallID() + " " + call.getStatus());
            }

            public void callUpdated(Call call) {
                evenements.add("callUpdated " + call.getCallID() + " " + call.getStatus());
            }

            public void onException(Exception e) {
                evenements.add("onException " + e);
            }

            // Open and close are not queued, so the queue holds only call events and exceptions.
            public void onClosed() {
            }

            public void onOpened() {
            }
        });
        client.init();
    }

    private static String suivant() throws InterruptedException {
        return evenements.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Builds a raw event message from the event type, the parent it belongs to and its method
     * results, with parentState fixed to IN_SERVICE and no fields; evenement("ConnCreatedEvImpl",
     * "1001", m) gives
     * {"event":{"type":"ConnCreatedEvImpl","parent":"1001",...,"methods":[m],"fields":[]}}.
     */
    private static String evenement(String type, String parent, String methodes) {
        return "{\"event\":{\"type\":\"" + type + "\",\"parent\":\"" + parent + "\",\"parentState\":\"IN_SERVICE\",\"methods\":["
                + methodes + "],\"fields\":[]}}";
    }

    @Test
    public void anIncomingCallIsAnsweredThenHungUpAndLeavesTheCurrentCalls() throws Exception {
        assertEquals("SEP1001", client.getTerminal().getId());
        assertEquals("1001", client.getAddress().getId());

        passerelle.commande("ring 0612345678");
        // The ring event reads "newCall <id> ALERTING"; the id is not known in advance, so it is
        // taken from the event to look the call up.
        String[] sonnerie = suivant().split(" ");
        assertEquals("ALERTING", sonnerie[2]);
        Call appel = client.getCurrentCalls().get(sonnerie[1]);
        assertEquals(Call.INBOUND, appel.getType());
        assertEquals("0612345678", appel.getCallingAddress());

        client.answer(appel);
        assertEquals("callUpdated " + appel.getCallID() + " ESTABLISHED", suivant());
        client.hangup(appel);
        assertEquals("callEnded " + appel.getCallID() + " DISCONNECTED", suivant());

        // After the hang-up the call leaves getCurrentCalls but stays in getCalls with state
        // DISCONNECTED.
        assertFalse(client.getCurrentCalls().containsKey(appel.getCallID()));
        assertEquals(State.DISCONNECTED, client.getCalls().get(appel.getCallID()).getStatus());
    }

    @Test
    public void aCallMadeIsInitiatedThenEstablished() throws Exception {
        client.makeCall("0612345678");
        // A call made gives INITIATED first, then ESTABLISHED with no answer command in between.
        String[] initie = suivant().split(" ");
        assertEquals("INITIATED", initie[2]);
        assertEquals("callUpdated " + initie[1] + " ESTABLISHED", suivant());
        Call appel = client.getCalls().get(initie[1]);
        assertEquals(Call.OUTBOUND, appel.getType());
        assertEquals("0612345678", appel.getCalledAddress());
        client.hangup(appel);
        assertEquals("callEnded " + initie[1] + " DISCONNECTED", suivant());
    }

    @Test
    public void pickupAndRtpEventsAreRecordedOnceAndOtherStationsAreIgnored() throws Exception {
        // Pickup connection data for Call(90), which the client knows by the id 90, with reason
        // REASON_CALLPICKUP and calling number 0612345678.
        String pickup = "{\"getCall\":\"Call(90)\"},{\"getCause\":\"110\"},{\"getCiscoFeatureReason\":\"REASON_CALLPICKUP\"},"
                + "{\"getCallingAddress\":\"0612345678\"},{\"getCallingTerminal\":\"\"},{\"getCalledAddress\":\"1001\"}";
        // The same event sent first for parent 2002, another station, must queue nothing: the
        // first event read is the one for 1001.
        passerelle.commande(evenement("CallCtlConnEstablishedEvImpl", "2002", pickup));
        passerelle.commande(evenement("CallCtlConnEstablishedEvImpl", "1001", pickup));
        assertEquals("newCall 90 ESTABLISHED", suivant());
        assertEquals(Call.INBOUND, client.getCalls().get("90").getType());
        assertEquals(CallReason.REASON_CALLPICKUP, client.getCalls().get("90").getReason());

        // A later connection event for a call already known gives callUpdated, not a second
        // newCall.
        passerelle.commande(evenement("ConnCreatedEvImpl", "1001", "{\"getCall\":\"Call(90)\"},{\"getCause\":\"110\"}"));
        assertEquals("callUpdated 90 ESTABLISHED", suivant());

        String rtp = "{\"getCurrentCallingAddress\":\"0612345678\"},{\"getCallingTerminal\":\"\"},{\"getCalledAddress\":\"1001\"}";
        // RTP events name the call by getCallID and belong to terminal SEP1001; for call 90,
        // already known, nothing is queued, while 91, still unknown, is created as established.
        passerelle.commande(evenement("CiscoRTPOutputStartedEvImpl", "SEP1001", "{\"getCallID\":\"Call(90)\"}," + rtp));
        passerelle.commande(evenement("CiscoRTPOutputStartedEvImpl", "SEP1001", "{\"getCallID\":\"Call(91)\"}," + rtp));
        assertEquals("newCall 91 ESTABLISHED", suivant());

        // Both calls are closed so that no event is left for the next test.
        for (String id : new String[] {"90", "91"}) {
            passerelle.commande(evenement("CallCtlConnDisconnectedEvImpl", "1001", "{\"getCall\":\"Call(" + id + ")\"}"));
            assertEquals("callEnded " + id + " DISCONNECTED", suivant());
        }
    }

    @Test
    public void eachExistingCallOfAnInceptionKeepsItsOwnTypeAndNumbers() throws Exception {
        // An inception message lists the calls already in progress; each one becomes a newCall, in
        // the order listed.
        passerelle.commande("{\"inception\":{\"CallImpl\":["
                + "{\"id\":\"Call(80)\",\"methods\":[{\"getCallingAddress\":\"1001\"},{\"getCalledAddress\":\"0612345678\"},{\"getCallingTerminal\":\"SEP1001\"}]},"
                + "{\"id\":\"Call(81)\",\"methods\":[{\"getCallingAddress\":\"0499887766\"}]}]}}");
        assertEquals("newCall 80 ESTABLISHED", suivant());
        assertEquals("newCall 81 ESTABLISHED", suivant());
        // Call 80, made from 1001 on SEP1001, is outbound; call 81, from another number, is
        // inbound, and the numbers it lacks read as empty strings instead of taking call 80's
        // values.
        assertEquals(Call.OUTBOUND, client.getCalls().get("80").getType());
        Call entrant = client.getCalls().get("81");
        assertEquals(Call.INBOUND, entrant.getType());
        assertEquals("0499887766", entrant.getCallingAddress());
        assertEquals("", entrant.getCalledAddress());
        assertEquals("", entrant.getCallingTerminal());
    }

    @Test
    public void updateStateChangesTheTerminalOrAddressState() throws Exception {
        // updateState changes no call and queues no event, so the loop polls every 20 ms for up to
        // 5 seconds on the address, whose update is sent last, before both states are checked.
        passerelle.commande("{\"updateState\":{\"id\":\"SEP1001\",\"state\":\"OUT_OF_SERVICE\"}}");
        passerelle.commande("{\"updateState\":{\"id\":\"1001\",\"state\":\"OUT_OF_SERVICE\"}}");
        for (int i = 0; i < 250 && !"OUT_OF_SERVICE".equals(client.getAddress().getState()); i++) {
            Thread.sleep(20);
        }
        assertEquals("OUT_OF_SERVICE", client.getTerminal().getState());
        assertEquals("OUT_OF_SERVICE", client.getAddress().getState());
    }
}
