/* Stand-in for the portal's API: a navigation context held as a key/value map. */
package com.solvevan.bte.esic.contexte;

import java.util.HashMap;
import java.util.Map;

public class ContexteESICImpl implements ContexteESIC {

    final Map<String, String> valeurs;

    public ContexteESICImpl(Map<String, String> valeurs) {
        this.valeurs = new HashMap<String, String>(valeurs);
    }
}
