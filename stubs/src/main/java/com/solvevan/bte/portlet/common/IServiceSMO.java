/* Stand-in for the portal's API: the SMO user service. */
package com.solvevan.bte.portlet.common;

import com.solvevan.bte.portlet.common.smog.IdentifiantSysteme;

public interface IServiceSMO {

    IdentifiantSysteme getIdentifiantGroupeUtilisateur(String loginWindows);
}
