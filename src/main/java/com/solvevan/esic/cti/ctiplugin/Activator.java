/*
 * OSGi activator for the CTI plugin. On start it keeps the bundle context in a static field, looks
 * up an identifier for the user's Windows login through the SMO service, writes it back into the
 * same system property, and switches Swing to the cross-platform look and feel. On stop it stops
 * the CTI client and clears the context.
 */
package com.solvevan.esic.cti.ctiplugin;

import com.solvevan.bte.portlet.common.FournisseurFonctionsLoaderSMO;
import com.solvevan.bte.portlet.common.IServiceSMO;
import com.solvevan.bte.portlet.common.smog.IdentifiantSysteme;
import com.solvevan.esic.cti.ctiplugin.applicatif.ApplicatifCTI;

import javax.swing.UIManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solvevan.esic.cti.CTIPlugin";

	private static BundleContext context;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Activator.class);

    static BundleContext getContext() {
    	return context;
    }
	
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		LOGGER.info("Starting the CTI Plugin ...");
		context = bundleContext;
        final String loginWindowsComplet = System.getProperty(CtiConstante.KEY_USER_NAME);
        //Recuperation de l identifiant BTE de l'utilisateur connecte
        final IServiceSMO serviceSMO = FournisseurFonctionsLoaderSMO.getInstance().getFonctionLoader().getServiceSMO();
        final IdentifiantSysteme identifiantUtilisateur = serviceSMO.getIdentifiantGroupeUtilisateur(loginWindowsComplet);
        // This overwrites the property read just above, so code reading it after start gets the
        // identifier, not the login.
        System.setProperty(CtiConstante.KEY_USER_NAME, identifiantUtilisateur.getIdentifiant());
        try {
            // A look-and-feel failure is only printed, so start still completes.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		LOGGER.info("Stopping the CTI Plugin ...");
		// The CTI client is stopped before the shared context is cleared.
		ApplicatifCTI.stopClient();
		context = null;
	}

}
