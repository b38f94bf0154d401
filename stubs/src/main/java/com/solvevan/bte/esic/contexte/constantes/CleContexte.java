/* Stand-in for the portal's API: the context keys that the toolbar writes. */
package com.solvevan.bte.esic.contexte.constantes;

public enum CleContexte {
    CONTEXTE_NAVIGATION_ID_FONCTION,
    CONTEXTE_FONCTIONNEL_CLIENT_ID_TECHNIQUE_CLIENT,
    CONTEXTE_FONCTIONNEL_CLIENT_TYPE_CLIENT,
    CONTEXTE_FONCTIONNEL_CLIENT_LIBELLE_CLIENT,
    CONTEXTE_FONCTIONNEL_LISTE_CLIENTS
}
