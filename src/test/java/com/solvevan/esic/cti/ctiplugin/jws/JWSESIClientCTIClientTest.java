/*
 * Drives the CTI client end to end: the servers are started once, a panel is built for the login
 * utilisateur.test, the client is launched on it, and gateway commands then simulate calls. The
 * panel's property changes are the output: every non-null contexteESIC value (a function launch,
 * as a map) and every in-call change (a boolean) is queued in order, and the tests read that
 * queue. Before each test the start button is pressed and contexteESIC is cleared, so neither the
 * mode nor the last launch of a previous test leaks in.
 */
package com.solvevan.esic.cti.ctiplugin.jws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvevan.bte.esic.contexte.ContexteESICImpl;
import com.solvevan.esic.cti.ctiplugin.applicatif.ApplicatifCTI;
import com.solvevan.esic.cti.ctiplugin.ui.CTIPanel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PasserelleTelephonie;
import stubs.Serveurs;

public class JWSESIClientCTIClientTest {

    private static PasserelleTelephonie passerelle;

    private static CTIPanel panneau;

    /** What the panel is asked: function launches (maps) and in-call changes (booleans). */
    private static final BlockingQueue<Object> demandes = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void connecter() throws Exception {
        passerelle = Serveurs.demarrer();
        Map<String, String> contexte = new HashMap<>();
        contexte.put("loginUtilisateur", "utilisateur.test");
        panneau = new CTIPanel(new ContexteESICImpl(contexte));
        // Only non-null launches are queued, because the tests reset contexteESIC to null
        // themselves and that reset also fires this listener.
        panneau.addPropertyChangeListener("contexteESIC", e -> {
            if (e.getNewValue() != null) {
                demandes.add(e.getNewValue());
            }
        });
        panneau.addPropertyChangeListener(ApplicatifCTI.KEY_IS_IN_CALL, e -> demandes.add(e.getNewValue()));
        JWSESIClientCTIClient.getInstance().launchClient("utilisateur.test", panneau);
    }

    @Before
    public void surveiller() {
        // Button 2 is start, so every test begins out of silence mode whatever the stop test left.
        bouton(2).doClick();
        // putClientProperty fires only when the value changes, so clearing it lets the same launch
        // asked again still be seen.
        panneau.putClientProperty("contexteESIC", null);
    }

    private static JButton bouton(int index) {
        return (JButton) panneau.getComponent(index);
    }

    private static Object suivante() throws InterruptedException {
        // Gives null after five seconds without a change, so a missing event fails the following
        // assertion instead of hanging the run.
        return demandes.poll(5, TimeUnit.SECONDS);
    }

    /**
     * An outside caller rings, the station answers, then hangs up; gives the function launch asked
     * for, or null.
     */
    private static Object appelEntrant(String numero) throws InterruptedException {
        passerelle.commande("ring " + numero);
        assertEquals(Boolean.TRUE, suivante());
        passerelle.commande("answer");
        passerelle.commande("hangup");
        // After the hang-up the next change is either the launch, which is then followed by the
        // in-call false, or the false itself when nothing was launched; in that case null is
        // returned and nothing more is awaited.
        Object demande = suivante();
        if (Boolean.FALSE.equals(demande)) {
            return null;
        }
        assertEquals(Boolean.FALSE, suivante());
        return demande;
    }

    @Test
    public void connectsTheStationOfTheLoginsLineAndRefusesALoginWithoutLine() {
        // launchClient in the setup connected the station of the login's line, number 1001; a
        // login without a line must send nothing, so the count of gateway messages must stay the
        // same.
        assertTrue(passerelle.getMessagesRecus().contains("{\"directoryNumber\":\"1001\"}"));
        assertTrue(panneau.isActiveALaDemande());

        int recus = passerelle.getMessagesRecus().size();
        JWSESIClientCTIClient.getInstance().launchClient("inconnu", panneau);
        assertEquals(recus, passerelle.getMessagesRecus().size());
    }

    @Test
    public void anIncomingCallLaunchesTheFunctionForTheCallersFound() throws Exception {
        // Three numbers give three search outcomes: one caller found opens F0102 with that
        // client's fields, several open F0103 with the list as type*id*label entries joined by
        // ';', and none opens F0101 with no client fields.
        Map<?, ?> un = (Map<?, ?>) appelEntrant("612345678");
        assertEquals("F0102", un.get("CONTEXTE_NAVIGATION_ID_FONCTION"));
        assertEquals("P0001", un.get("CONTEXTE_FONCTIONNEL_CLIENT_ID_TECHNIQUE_CLIENT"));
        assertEquals("PARTICULIER", un.get("CONTEXTE_FONCTIONNEL_CLIENT_TYPE_CLIENT"));
        assertEquals("DURAND Marie", un.get("CONTEXTE_FONCTIONNEL_CLIENT_LIBELLE_CLIENT"));
        // The launch keeps the panel's own context entries, here its login.
        assertEquals("utilisateur.test", un.get("loginUtilisateur"));

        Map<?, ?> plusieurs = (Map<?, ?>) appelEntrant("0499887766");
        assertEquals("F0103", plusieurs.get("CONTEXTE_NAVIGATION_ID_FONCTION"));
        assertEquals("PARTICULIER*P0002*MARTIN Paul;ENTREPRISE*E0003*MARTIN SARL", plusieurs.get("CONTEXTE_FONCTIONNEL_LISTE_CLIENTS"));

        Map<?, ?> aucun = (Map<?, ?>) appelEntrant("0100000000");
        assertEquals("F0101", aucun.get("CONTEXTE_NAVIGATION_ID_FONCTION"));
        assertNull(aucun.get("CONTEXTE_FONCTIONNEL_CLIENT_ID_TECHNIQUE_CLIENT"));
    }

    @Test
    public void unusableNumbersAreOnlyLoggedAndACallIsHandledOnce() throws Exception {
        // An empty number, one with a non-digit and an eight-digit one launch nothing, yet each
        // call still sets and then clears the in-call state.
        assertNull(appelEntrant(""));
        assertNull(appelEntrant("06?2345678"));
        assertNull(appelEntrant("12345678"));
        // This launch comes on answer, before any hang-up; once it is cleared, a second answer of
        // the same call must not launch again, so the next change is the hang-up's false.
        passerelle.commande("ring 0200000000");
        assertEquals(Boolean.TRUE, suivante());
        passerelle.commande("answer");
        assertEquals("F0101", ((Map<?, ?>) suivante()).get("CONTEXTE_NAVIGATION_ID_FONCTION"));
        panneau.putClientProperty("contexteESIC", null);
        passerelle.commande("answer");
        passerelle.commande("hangup");
        assertEquals(Boolean.FALSE, suivante());
    }

    @Test
    public void theStopButtonSilencesCallsUntilTheStartButton() throws Exception {
        // Button 3 stops monitoring; while silent, a full ring, answer and hang-up cycle yields no
        // change at all within 1.5 seconds, not even the in-call booleans.
        bouton(3).doClick();
        assertTrue(panneau.isSilenceMode());
        passerelle.commande("ring 0612345678");
        passerelle.commande("answer");
        passerelle.commande("hangup");
        assertNull(demandes.poll(1500, TimeUnit.MILLISECONDS));

        // Start restores launches, and 0300000000, which matches no caller, gives F0101.
        bouton(2).doClick();
        assertEquals("F0101", ((Map<?, ?>) appelEntrant("0300000000")).get("CONTEXTE_NAVIGATION_ID_FONCTION"));
    }

    @Test
    public void anOutgoingCallReachesTheGatewayAndTheHangUpButtonEndsIt() throws Exception {
        // Setting the outgoing-call property makes the client send makeCall; 612345678 reaches the
        // gateway as 0612345678, with address 1001 and terminal SEP1001.
        panneau.putClientProperty(ApplicatifCTI.KEY_APPEL_SORTANT, "612345678");
        assertEquals(Boolean.TRUE, suivante());
        assertTrue(passerelle.getMessagesRecus().contains(
                "{\"action\":\"makeCall\",\"address\":\"1001\",\"terminal\":\"SEP1001\",\"parameter\":\"0612345678\"}"));

        // Button 1 is hang-up, shown during the call; clicking it ends the call, so the in-call
        // state goes false and the last gateway message is a hangup action.
        assertTrue(bouton(1).isVisible());
        bouton(1).doClick();
        assertEquals(Boolean.FALSE, suivante());
        assertTrue(passerelle.getMessagesRecus().get(passerelle.getMessagesRecus().size() - 1).startsWith("{\"action\":\"hangup\""));
    }
}
