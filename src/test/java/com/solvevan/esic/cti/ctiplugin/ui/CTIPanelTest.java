/*
 * Checks the panel's button visibility without any server: components 0 to 3 are the no-monitoring
 * indicator, hang-up, start and stop, and the in-call and no-monitoring client properties switch
 * them. JUnit 4 creates one instance per test method, so each test gets a fresh panel.
 */
package com.solvevan.esic.cti.ctiplugin.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvevan.bte.esic.contexte.ContexteESICImpl;
import com.solvevan.esic.cti.ctiplugin.applicatif.ApplicatifCTI;

import java.util.HashMap;

import javax.swing.JButton;

import org.junit.Test;

public class CTIPanelTest {

    private final CTIPanel panneau = new CTIPanel(new ContexteESICImpl(new HashMap<String, String>()));

    private final JButton noMonitoring = (JButton) panneau.getComponent(0);
    private final JButton raccrocher = (JButton) panneau.getComponent(1);
    private final JButton activer = (JButton) panneau.getComponent(2);
    private final JButton stopper = (JButton) panneau.getComponent(3);

    @Test
    public void whileMonitoringACallShowsHangUpAndHidesTheTogglesUntilItEnds() {
        panneau.setActiveALaDemande(true);
        // With start pressed, a call hides both toggles, and when it ends stop comes back while
        // start stays hidden.
        activer.doClick();

        panneau.putClientProperty(ApplicatifCTI.KEY_IS_IN_CALL, true);
        assertTrue(raccrocher.isVisible());
        assertFalse(activer.isVisible());
        assertFalse(stopper.isVisible());

        panneau.putClientProperty(ApplicatifCTI.KEY_IS_IN_CALL, false);
        assertFalse(raccrocher.isVisible());
        assertTrue(stopper.isVisible());
        assertFalse(activer.isVisible());
    }

    @Test
    public void inSilenceModeACallLeavesTheStartButtonShown() {
        // Start is not pressed here, so the panel stays silent: start stays shown during and after
        // the call and stop stays hidden, though hang-up still appears while in call.
        panneau.setActiveALaDemande(true);

        panneau.putClientProperty(ApplicatifCTI.KEY_IS_IN_CALL, true);
        assertTrue(raccrocher.isVisible());
        assertTrue(activer.isVisible());

        panneau.putClientProperty(ApplicatifCTI.KEY_IS_IN_CALL, false);
        assertTrue(activer.isVisible());
        assertFalse(stopper.isVisible());
    }

    @Test
    public void noMonitoringShowsItsIndicator() {
        assertFalse(noMonitoring.isVisible());
        // Only this property drives the indicator; it is hidden on a new panel.
        panneau.putClientProperty(ApplicatifCTI.NO_MONITORING, Boolean.TRUE);
        assertTrue(noMonitoring.isVisible());
    }
}
