/* Stand-in for the portal's API: navigation helpers. */
package com.solvevan.bte.portlet.common;

import com.solvevan.bte.esic.contexte.ContexteConversionException;
import com.solvevan.bte.esic.contexte.ContexteESIC;
import com.solvevan.bte.esic.contexte.ContexteESICImpl;
import com.solvevan.bte.esic.contexte.FabriqueContexteESIC;
import com.solvevan.bte.esic.contexte.constantes.CleContexte;

import java.util.Map;

public class ESICUtils {

    /**
     * A copy of the context that leads to the function idFonction.
     */
    public static ContexteESIC alimenterContexteNavigation(ContexteESIC contexte, String idOnglet, String idEcran, String idFonction)
            throws ContexteConversionException {
        Map<String, String> valeurs = FabriqueContexteESIC.getInstance().contexteToMap(contexte);
        valeurs.put(CleContexte.CONTEXTE_NAVIGATION_ID_FONCTION.toString(), idFonction);
        return new ContexteESICImpl(valeurs);
    }
}
