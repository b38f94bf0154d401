/*
 * Stand-in for the telephony gateway: a WebSocket server that answers a station's directory
 * number with its terminal and address, and sends the call events that the ws library reads, for
 * the station's actions (makeCall, answer, hangup) and for the outside world's lines (commande).
 */
package stubs;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PasserelleTelephonie extends WebSocketServer {

    private static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    private final List<String> messagesRecus = new CopyOnWriteArrayList<>();

    /** Only used under this gateway's lock, like poste and appelCourant. */
    private final Map<String, Appel> appels = new HashMap<>();

    private final CountDownLatch demarree = new CountDownLatch(1);

    private int dernierId = 0;

    /** The station that sent its directory number last: the one the outside world calls. */
    private WebSocket poste;

    /** The station's last call while it lasts: the one that answer and hangup typed here act on. */
    private Appel appelCourant;

    private static class Appel {
        final String id;
        final WebSocket poste;
        final String appelant;
        final String terminalAppelant;
        final String appele;

        Appel(String id, WebSocket poste, String appelant, String terminalAppelant, String appele) {
            this.id = id;
            this.poste = poste;
            this.appelant = appelant;
            this.terminalAppelant = terminalAppelant;
            this.appele = appele;
        }
    }

    public PasserelleTelephonie(URI url) {
        super(new InetSocketAddress(url.getHost(), url.getPort()));
        setReuseAddr(true);
    }

    /**
     * Starts the server and waits until it listens.
     */
    public void demarrer() throws InterruptedException {
        start();
        demarree.await();
    }

    /**
     * Every text received from the stations, in order.
     */
    public List<String> getMessagesRecus() {
        return messagesRecus;
    }

    @Override
    public void onStart() {
        System.out.println("Passerelle a l'ecoute sur " + getAddress());
        demarree.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("Passerelle : connexion de " + conn.getRemoteSocketAddress());
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("Passerelle : fin de connexion du poste " + conn.getAttachment());
        if (conn == poste) {
            poste = null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("Passerelle : " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        System.out.println("Passerelle <- " + message);
        messagesRecus.add(message);
        try {
            JsonNode json = new ObjectMapper().readTree(message);
            if (json.has("directoryNumber")) {
                String numero = json.get("directoryNumber").getTextValue();
                conn.setAttachment(numero);
                poste = conn;
                ObjectNode inception = JSON.objectNode();
                inception.putArray("TerminalImpl").add(objet("id", "SEP" + numero, "state", "IN_SERVICE"));
                inception.putArray("IntraProviderAddress").add(objet("id", numero, "state", "IN_SERVICE"));
                envoyer(conn, "inception", inception);
                return;
            }
            String parametre = json.get("parameter").getTextValue();
            switch (json.get("action").getTextValue()) {
                case "makeCall":
                    appelCourant = nouvelAppel(conn, json.get("address").getTextValue(), json.get("terminal").getTextValue(), parametre);
                    evenement("CallCtlConnInitiatedEvImpl", appelCourant);
                    evenement("CallCtlConnEstablishedEvImpl", appelCourant);
                    break;
                case "answer":
                    evenement("CallCtlConnEstablishedEvImpl", appels.get(parametre));
                    break;
                case "hangup":
                    raccrocher(parametre);
                    break;
                default:
                    System.out.println("Passerelle : action inconnue");
            }
        } catch (Exception ex) {
            System.out.println("Passerelle : message illisible " + ex);
        }
    }

    /**
     * A line typed for the outside world: "ring <number>" (an outside caller rings the station),
     * "answer" (the station's handset is lifted), "hangup"; a line starting with '{' is sent to
     * the station as it is.
     */
    public synchronized void commande(String ligne) {
        if (poste == null) {
            System.out.println("Passerelle : aucun poste connecte");
        } else if (ligne.startsWith("ring ")) {
            appelCourant = nouvelAppel(poste, ligne.substring(5).trim(), "", poste.getAttachment());
            evenement("CallCtlConnOfferedEvImpl", appelCourant);
        } else if (ligne.equals("answer")) {
            evenement("CallCtlConnEstablishedEvImpl", appelCourant);
        } else if (ligne.equals("hangup")) {
            raccrocher(appelCourant == null ? "" : appelCourant.id);
        } else if (ligne.startsWith("{")) {
            poste.send(ligne);
        } else {
            System.out.println("Passerelle : ring <numero> | answer | hangup | {json}");
        }
    }

    private static ObjectNode objet(String... clesValeurs) {
        ObjectNode objet = JSON.objectNode();
        for (int i = 0; i < clesValeurs.length; i += 2) {
            objet.put(clesValeurs[i], clesValeurs[i + 1]);
        }
        return objet;
    }

    private Appel nouvelAppel(WebSocket conn, String appelant, String terminalAppelant, String appele) {
        Appel appel = new Appel(String.valueOf(++dernierId), conn, appelant, terminalAppelant, appele);
        appels.put(appel.id, appel);
        return appel;
    }

    private void raccrocher(String id) {
        Appel appel = appels.remove(id);
        if (appel == appelCourant) {
            appelCourant = null;
        }
        evenement("CallCtlConnDisconnectedEvImpl", appel);
    }

    private void evenement(String type, Appel appel) {
        if (appel == null) {
            System.out.println("Passerelle : appel inconnu");
            return;
        }
        ObjectNode evenement = objet("type", type, "parent", (String) appel.poste.getAttachment(), "parentState", "IN_SERVICE");
        ArrayNode methodes = evenement.putArray("methods");
        methodes.add(objet("getCall", "Call(" + appel.id + ")"));
        methodes.add(objet("getCiscoFeatureReason", "REASON_NORMAL"));
        methodes.add(objet("getCause", "100"));
        methodes.add(objet("getCallingAddress", appel.appelant));
        methodes.add(objet("getCallingTerminal", appel.terminalAppelant));
        methodes.add(objet("getCalledAddress", appel.appele));
        evenement.putArray("fields");
        envoyer(appel.poste, "event", evenement);
    }

    private static void envoyer(WebSocket conn, String cle, ObjectNode contenu) {
        ObjectNode message = JSON.objectNode();
        message.put(cle, contenu);
        System.out.println("Passerelle -> " + message);
        conn.send(message.toString());
    }
}
