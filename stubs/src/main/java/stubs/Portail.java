/*
 * Stand-in for the portal that hosts the plug-in, doing the host's part and no more: it starts an
 * Apache Felix framework whose system bundle runs the plug-in's Activator, opens the toolbar with
 * the portal's context and background image, prints each function launch the toolbar asks for,
 * and passes typed lines on (a phone number: click-to-dial; "nomonitoring"). At end of input, or
 * when the toolbar's window closes, it stops the framework.
 * Usage: Portail <Windows login>
 */
package stubs;

import com.solvevan.bte.esic.contexte.ContexteESICImpl;
import com.solvevan.bte.esic.contexte.FabriqueContexteESIC;
import com.solvevan.bte.esic.contexte.constantes.CleContexte;
import com.solvevan.esic.cti.ctiplugin.Activator;
import com.solvevan.esic.cti.ctiplugin.CtiConstante;
import com.solvevan.esic.cti.ctiplugin.applicatif.ApplicatifCTI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.Constants;

public class Portail {

    public static void main(String[] args) throws Exception {
        System.setProperty(CtiConstante.KEY_USER_NAME, args[0]);

        Map<String, Object> configuration = new HashMap<>();
        configuration.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, List.of(new Activator()));
        configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        Felix felix = new Felix(configuration);
        felix.start();

        Map<String, String> contexte = new HashMap<>();
        contexte.put("loginUtilisateur", System.getProperty(CtiConstante.KEY_USER_NAME));
        ApplicatifCTI toolbar = ApplicatifCTI.getInstance(
                FabriqueContexteESIC.getInstance().contexteToString(new ContexteESICImpl(contexte)),
                new ImageIcon(Portail.class.getResource("/bg.png")).getImage());
        JPanel panneau = (JPanel) toolbar.getContentPane();
        panneau.addPropertyChangeListener("contexteESIC", evenement -> {
            Map<?, ?> lancement = (Map<?, ?>) evenement.getNewValue();
            System.out.println("Portail : ouverture de la fonction "
                    + lancement.get(CleContexte.CONTEXTE_NAVIGATION_ID_FONCTION.toString()) + " avec le contexte " + lancement);
        });
        toolbar.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                arreter(felix);
            }
        });
        toolbar.setVisible(true);

        BufferedReader entree = new BufferedReader(new InputStreamReader(System.in));
        for (String ligne; (ligne = entree.readLine()) != null;) {
            if (ligne.trim().equals("nomonitoring")) {
                panneau.putClientProperty(ApplicatifCTI.NO_MONITORING, Boolean.TRUE);
            } else if (!ligne.trim().isEmpty()) {
                panneau.putClientProperty(ApplicatifCTI.KEY_APPEL_SORTANT, ligne.trim());
            }
        }
        arreter(felix);
    }

    private static void arreter(Felix felix) {
        try {
            felix.stop();
            felix.waitForStop(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }
}
