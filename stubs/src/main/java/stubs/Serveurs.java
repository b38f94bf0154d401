/*
 * Starts the stand-ins for the telephony gateway and the business web service on the localhost
 * ports that the settings name; each line typed on standard input goes to the gateway.
 */
package stubs;

import com.solvevan.bte.services.serviceconf.Configuration;
import com.solvevan.bte.services.serviceconf.ConfigurationManager;
import com.solvevan.esic.cti.ctiplugin.applicatif.ApplicatifCTI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

public class Serveurs {

    public static PasserelleTelephonie demarrer() throws Exception {
        Configuration configuration = ConfigurationManager.getInstance().getServiceConfiguration().getConfiguration();
        new ServiceMetier(new URI(configuration.getString("cti.wsmetier.url")));
        PasserelleTelephonie passerelle = new PasserelleTelephonie(new URI(configuration.getString("url." + ApplicatifCTI.ID_FONCTION)));
        passerelle.demarrer();
        return passerelle;
    }

    public static void main(String[] args) throws Exception {
        PasserelleTelephonie passerelle = demarrer();
        BufferedReader entree = new BufferedReader(new InputStreamReader(System.in));
        for (String ligne; (ligne = entree.readLine()) != null;) {
            passerelle.commande(ligne.trim());
        }
        System.exit(0);
    }
}
