/*
 * Starts the standalone toolbar through its main method with the test servers running. It checks
 * that a frameless 34 by 40 window is shown and that the gateway then receives the connect message
 * for directory number 1001.
 */
package com.solvevan.esic.cti.ctiplugin.applicatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import stubs.PasserelleTelephonie;
import stubs.Serveurs;

public class ApplicatifCTITest {

    @Test
    public void theStandaloneStartOpensTheToolbarThenConnectsTheTestLogin() throws Exception {
        // Skipped rather than failed on a headless machine, where no window can be opened.
        assumeFalse("the toolbar needs a display", GraphicsEnvironment.isHeadless());
        PasserelleTelephonie passerelle = Serveurs.demarrer();

        ApplicatifCTI.main(new String[0]);
        ApplicatifCTI toolbar = ApplicatifCTI.getInstance(null);
        assertTrue(toolbar.isVisible());
        assertTrue(toolbar.isUndecorated());
        assertEquals(34, toolbar.getWidth());
        assertEquals(40, toolbar.getHeight());

        // The gateway message can arrive after main returns, so this polls every 100 ms, for up to
        // about 10 seconds, until one is there.
        for (int i = 0; i < 100 && passerelle.getMessagesRecus().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("{\"directoryNumber\":\"1001\"}", passerelle.getMessagesRecus().get(0));
    }
}
