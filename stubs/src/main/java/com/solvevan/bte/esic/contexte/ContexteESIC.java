/* Stand-in for the portal's API: the navigation context handed between the portal's functions. */
package com.solvevan.bte.esic.contexte;

public interface ContexteESIC {
}
