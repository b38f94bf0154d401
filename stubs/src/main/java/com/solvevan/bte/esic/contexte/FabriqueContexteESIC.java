/*
 * Stand-in for the portal's API: turns a context into a string and back. The string is the
 * context's entries as URL-encoded key=value pairs joined by '&'.
 */
package com.solvevan.bte.esic.contexte;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class FabriqueContexteESIC {

    private static final FabriqueContexteESIC INSTANCE = new FabriqueContexteESIC();

    public static FabriqueContexteESIC getInstance() {
        return INSTANCE;
    }

    public ContexteESIC instancierContexte(String contexte) throws ContexteConversionException {
        if (contexte == null) {
            throw new ContexteConversionException("Contexte absent");
        }
        Map<String, String> valeurs = new HashMap<String, String>();
        try {
            for (String paire : contexte.split("&")) {
                if (paire.isEmpty()) {
                    continue;
                }
                int egal = paire.indexOf('=');
                if (egal < 0) {
                    throw new ContexteConversionException("Entree illisible : " + paire);
                }
                valeurs.put(URLDecoder.decode(paire.substring(0, egal), StandardCharsets.UTF_8),
                        URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new ContexteConversionException("Contexte illisible : " + e.getMessage());
        }
        return new ContexteESICImpl(valeurs);
    }

    public String contexteToString(ContexteESIC contexte) {
        StringJoiner chaine = new StringJoiner("&");
        for (Map.Entry<String, String> entree : ((ContexteESICImpl) contexte).valeurs.entrySet()) {
            chaine.add(URLEncoder.encode(entree.getKey(), StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(entree.getValue(), StandardCharsets.UTF_8));
        }
        return chaine.toString();
    }

    /**
     * A copy: changing it leaves the context as it was.
     */
    public Map<String, String> contexteToMap(ContexteESIC contexte) throws ContexteConversionException {
        if (!(contexte instanceof ContexteESICImpl)) {
            throw new ContexteConversionException("Contexte inconnu : " + contexte);
        }
        return new HashMap<String, String>(((ContexteESICImpl) contexte).valeurs);
    }
}
