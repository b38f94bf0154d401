/* Stand-in for the portal's API: a user's identifier in the portal. */
package com.solvevan.bte.portlet.common.smog;

public class IdentifiantSysteme {

    private final String identifiant;

    public IdentifiantSysteme(String identifiant) {
        this.identifiant = identifiant;
    }

    public String getIdentifiant() {
        return identifiant;
    }
}
