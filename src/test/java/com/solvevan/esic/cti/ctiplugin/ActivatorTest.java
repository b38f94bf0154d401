/*
 * Boots an embedded Felix framework with the plugin's Activator registered as a system-bundle
 * activator, so its start and stop run without installing a bundle. The test checks that start
 * replaces the user-name system property, given as a domain-qualified login, with the portal
 * identifier, and that the activator's static context is set while running and cleared after stop.
 */
package com.solvevan.esic.cti.ctiplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Constants;

public class ActivatorTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @Test
    public void felixStartSwapsTheWindowsLoginForThePortalIdentifierAndStopRuns() throws Exception {
        // The property is process-wide, and nothing here resets it, so it stays changed for any
        // later test in the same JVM.
        System.setProperty(CtiConstante.KEY_USER_NAME, "SOLVEVAN\\jdupont");
        Map<String, Object> configuration = new HashMap<>();
        configuration.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, List.of(new Activator()));
        // Felix keeps its bundle cache in this storage folder, and a fresh temporary one keeps
        // runs apart.
        configuration.put(Constants.FRAMEWORK_STORAGE, dossier.newFolder().getPath());
        Felix felix = new Felix(configuration);

        felix.start();
        assertEquals("jean.dupont", System.getProperty(CtiConstante.KEY_USER_NAME));
        assertNotNull(Activator.getContext());

        felix.stop();
        // Stopping the system bundle returns before shutdown ends, so waiting up to 10 seconds
        // must come before checking that the context was cleared.
        felix.waitForStop(10000);
        assertNull(Activator.getContext());
    }
}
