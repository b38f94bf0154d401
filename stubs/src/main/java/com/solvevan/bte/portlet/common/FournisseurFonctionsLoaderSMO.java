/*
 * Stand-in for the portal's API: gives the SMO user service, which here looks a Windows login up
 * in the user file utilisateurs-smo.properties (Windows login = portal identifier).
 */
package com.solvevan.bte.portlet.common;

import com.solvevan.bte.portlet.common.smog.IdentifiantSysteme;
import com.solvevan.bte.services.serviceconf.Configuration;

public class FournisseurFonctionsLoaderSMO {

    private static final FournisseurFonctionsLoaderSMO INSTANCE = new FournisseurFonctionsLoaderSMO();

    private final Configuration utilisateurs = new Configuration("/utilisateurs-smo.properties");

    public static FournisseurFonctionsLoaderSMO getInstance() {
        return INSTANCE;
    }

    public FournisseurFonctionsLoaderSMO getFonctionLoader() {
        return this;
    }

    /**
     * An unknown login gives a null identifier.
     */
    public IServiceSMO getServiceSMO() {
        return login -> {
            String identifiant = utilisateurs.getString(login);
            return identifiant == null ? null : new IdentifiantSysteme(identifiant);
        };
    }
}
