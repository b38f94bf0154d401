/*
 * Links the CTI panel to a telephony websocket server and turns answered inbound calls into
 * navigation contexts for the panel. launchClient reads the server URLs and three function ids
 * from configuration. It fetches the user's line over REST, opens a WsClient on that line's
 * extension, registers this object as observer and starts monitoring, retrying every five minutes
 * on failure. Call events then set client properties on the panel: newCall and callEnded toggle
 * KEY_IS_IN_CALL, and callUpdated looks up the caller once per call ID. It publishes a
 * "contexteESIC" map whose function id depends on whether zero, one or several people match.
 * launchClient must run first, since ctiPanel and wsClient are null before it; silence mode on the
 * panel suppresses these updates.
 */
package com.solvevan.esic.cti.ctiplugin.jws;

import com.solvevan.bte.esic.contexte.ContexteConversionException;
import com.solvevan.bte.esic.contexte.ContexteESIC;
import com.solvevan.bte.esic.contexte.FabriqueContexteESIC;
import com.solvevan.bte.esic.contexte.constantes.CleContexte;
import com.solvevan.bte.portlet.common.ESICUtils;
import com.solvevan.bte.services.serviceconf.Configuration;
import com.solvevan.bte.services.serviceconf.ConfigurationManager;
import com.solvevan.bte.services.serviceconf.ServiceConfiguration;
import com.solvevan.esic.cti.ctiplugin.applicatif.ApplicatifCTI;
import com.solvevan.esic.cti.ctiplugin.rest.CTILine;
import com.solvevan.esic.cti.ctiplugin.rest.CTIPluginWSRestClient;
import com.solvevan.esic.cti.ctiplugin.rest.CTIResultatRecherche;
import com.solvevan.esic.cti.ctiplugin.ui.CTIPanel;

import de.roderick.weberknecht.WebSocketException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galsario.talk.ws.CTIInitException;
import org.galsario.talk.ws.Call;
import org.galsario.talk.ws.Observer;
import org.galsario.talk.ws.State;
import org.galsario.talk.ws.WsClient;
import org.galsario.talk.ws.WsFactory;

public class JWSESIClientCTIClient implements Observer {

	private static final Logger LOGGER = LoggerFactory.getLogger(JWSESIClientCTIClient.class);

	private static JWSESIClientCTIClient instance = null;

	private CTIPanel ctiPanel = null;

	private String login = null;

	private WsClient wsClient = null;

	/**
	 * Call IDs already looked up; every access synchronizes on the list, and callEnded removes the
	 * ID.
	 */
	private final List<String> alreadyHandled = new ArrayList<String>();

	private CTIPluginWSRestClient ctiPluginWSRestClient = null;

	/**
	 * Function ids chosen by how many callers the lookup returns.
	 */
	private String idFonctionZeroResultat = null;

	private String idFonctionUnResultat = null;

	private String idFonctionPlusieursResultats = null;

	private JWSESIClientCTIClient() { /* Contructeur non public */
	}

	public static JWSESIClientCTIClient getInstance() {
		if (instance == null) {
			instance = new JWSESIClientCTIClient();
		}
		return instance;
	}

	/**
	 * Any failure is only logged, including a missing websocket URL; if it happens before wsClient
	 * is created, that field stays null.
	 */
	public void launchClient(String login, CTIPanel ctiPanel) {

		this.ctiPanel = ctiPanel;
		this.login = login;

		try {

			String urlWebSocketServer = null;
			String urlWSPluginCTI = null;

			ServiceConfiguration serviceConf = ConfigurationManager.getInstance().getServiceConfiguration();
			if (serviceConf != null) {
				Configuration configurationPrincipale = serviceConf.getConfiguration();
				if (configurationPrincipale != null) {
					urlWebSocketServer = configurationPrincipale.getString("url." + ApplicatifCTI.ID_FONCTION);
					urlWSPluginCTI = configurationPrincipale.getString("cti.wsmetier.url");
					idFonctionZeroResultat = configurationPrincipale.getString("cti.idfonction.zeroresultat");
					idFonctionUnResultat = configurationPrincipale.getString("cti.idfonction.unresultat");
					idFonctionPlusieursResultats = configurationPrincipale.getString("cti.idfonction.plusieursresultats");
				}
			}

			// Only the websocket URL is checked here.
			if (urlWebSocketServer == null) {
				throw new Exception("L' URL du websocket est manquante...");
			}

			this.ctiPluginWSRestClient = new CTIPluginWSRestClient(urlWSPluginCTI);

			CTILine ctiLine = ctiPluginWSRestClient.getCTILine(this.login);
			// The same flag feeds both setters, so a line marked active on demand starts in
			// silence mode.
			ctiPanel.setSilenceMode(ctiLine.isActiveALaDemande());
			ctiPanel.setActiveALaDemande(ctiLine.isActiveALaDemande());

			wsClient = WsFactory.getClient(urlWebSocketServer, ctiLine.getNumeroPoste());

			// The observer is registered before init so events raised while opening reach this
			// object.
			wsClient.addObserver(this);

			logonAndStartMonitoring();

		} catch (Throwable ex) {
			LOGGER.error(ex.getMessage());
			if (LOGGER.isDebugEnabled()) {
				ex.printStackTrace();
			}
		}

	}

	public void stopClient() {

		if (wsClient != null) {
			wsClient.close();
		}

	}

	/**
	 * Blocks the caller: on failure restartMonitoring sleeps and calls back here, so the thread
	 * stays held until init succeeds.
	 */
	private void logonAndStartMonitoring() {

		try {
			LOGGER.debug("Start du monitoring...");
			wsClient.init();
			LOGGER.debug("Start du monitoring...[OK]");
		} catch (Exception ex) {
			LOGGER.debug("Start du monitoring...[KO] : " + ex.getMessage());
			if (LOGGER.isDebugEnabled()) {
				ex.printStackTrace();
			}
			restartMonitoring();
		}
	}

	private void restartMonitoring() {

		LOGGER.debug("Tentative de redemarrage programmée dans 60 secondes.");

		try {
			// 60 * 5 * 1000 = 300000 ms, five minutes; an interruption is ignored and the retry
			// goes ahead.
			Thread.sleep(60 * 5 * 1000); // 5 minutes de temporisation avant de retenter une une connexion ...
		} catch (InterruptedException ex) {
		}

		LOGGER.debug("Redemarrage du monitoring...");

		logonAndStartMonitoring();
	}

	/**
	 * Prefixes a 0, e.g. "612345678" dials "0612345678"; returns TRUE whatever the server does.
	 */
	public Boolean appelSortant(String numeroTelephone) {
		wsClient.makeCall("0" + numeroTelephone);
		return Boolean.TRUE;
	}

	public Boolean raccrocher() {

		HashMap<String, Call> calls = wsClient.getCurrentCalls();

		if (calls != null && calls.size() > 0) {
			// Hangs up the first value in the map's iteration order, so with several calls which
			// one ends depends on HashMap ordering.
			wsClient.hangup((Call) calls.values().toArray()[0]);
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	// +-----------------------------------------+
	// | METHODES IMPLEMENTANT L'OBSERVATEUR DES |
	// | EVENEMENTS .. |
	// +-----------------------------------------+

	@Override
	public void callUpdated(Call call) {

		if (!ctiPanel.isSilenceMode()) {
			LOGGER.info("callUpdated : " + call.toString());

			// type 1 : appel entrant
			if (call.getType() == Call.INBOUND && State.ESTABLISHED == call.getStatus()) {

				Boolean needHandle = Boolean.TRUE;

				// Checking and adding under one lock makes two updates for the same call ID
				// trigger a single lookup.
				synchronized (alreadyHandled) {
					if (!alreadyHandled.contains(call.getCallID())) {
						alreadyHandled.add(call.getCallID());
					} else {
						needHandle = Boolean.FALSE;
					}
				}

				if (needHandle) {

					List<CTIResultatRecherche> personnes = new ArrayList<CTIResultatRecherche>();

					String numAppelEntrant = call.getCallingAddress();

					// Numbers that are empty, contain '?' or have fewer than 9 characters are only
					// logged; a 9-character number gets a leading 0, e.g. "123456789" becomes
					// "0123456789".
					if (!StringUtils.isEmpty(numAppelEntrant) && !numAppelEntrant.contains("?") && (numAppelEntrant.length() >= 9)) {

						numAppelEntrant = (numAppelEntrant.length() == 9) ? "0".concat(numAppelEntrant) : numAppelEntrant;

						// On a lookup failure the list stays empty, so the zero-result branch
						// runs.
						try {
							personnes = ctiPluginWSRestClient.rechercherappelants(numAppelEntrant);
						} catch (Exception ex) {
							LOGGER.error(ex.getMessage());
							if (LOGGER.isDebugEnabled()) {
								ex.printStackTrace();
							}
						}

						if (personnes.size() == 1) {

							String idClient = personnes.get(0).getIdPersonne();
							String typeClient = personnes.get(0).getTypePersonne();
							String libelleClient = personnes.get(0).getLibelleCourtPersonne();

							try {
								// A fresh navigation context for the single-result function is
								// built first, then the matched person's id, type and label are
								// added to it.
								ContexteESIC nouveauCtx = ESICUtils.alimenterContexteNavigation(ctiPanel.getContexteESIC(), null, null,
										idFonctionUnResultat);

								Map<String, String> mapCtx = FabriqueContexteESIC.getInstance().contexteToMap(nouveauCtx);
								mapCtx.put(CleContexte.CONTEXTE_FONCTIONNEL_CLIENT_ID_TECHNIQUE_CLIENT.toString(), idClient);
								mapCtx.put(CleContexte.CONTEXTE_FONCTIONNEL_CLIENT_TYPE_CLIENT.toString(), typeClient);
								mapCtx.put(CleContexte.CONTEXTE_FONCTIONNEL_CLIENT_LIBELLE_CLIENT.toString(), libelleClient);

								LOGGER.info("Lancement de la fonction {} avec pour contexte {}", idFonctionUnResultat, mapCtx);

								// The map travels to panel listeners through the property change
								// event.
								ctiPanel.putClientProperty("contexteESIC", mapCtx);
							} catch (ContexteConversionException e) {
								e.printStackTrace();
							}

						} else if (personnes.size() >= 1) {

							String idsClient = "";
							for (CTIResultatRecherche ctiResultatRecherche : personnes) {
								// Each person becomes type*id*label; followed by ';', e.g.
								// "P*1*A;E*2*B;", and the final ';' is cut to give "P*1*A;E*2*B".
								idsClient = idsClient + ctiResultatRecherche.getTypePersonne() + "*" + ctiResultatRecherche.getIdPersonne()
										+ "*" + ctiResultatRecherche.getLibelleCourtPersonne() + ";";
							}
							idsClient = idsClient.substring(0, idsClient.length() - 1);

							try {

								// Here the panel's current context is copied and only the function
								// id and client list are changed.
								Map<String, String> mapCtx = FabriqueContexteESIC.getInstance().contexteToMap(ctiPanel.getContexteESIC());
								mapCtx.put(CleContexte.CONTEXTE_NAVIGATION_ID_FONCTION.toString(), idFonctionPlusieursResultats);
								mapCtx.put(CleContexte.CONTEXTE_FONCTIONNEL_LISTE_CLIENTS.toString(), idsClient);

								LOGGER.info("Lancement de la fonction {} avec pour contexte {}", idFonctionPlusieursResultats, mapCtx);

								ctiPanel.putClientProperty("contexteESIC", mapCtx);
							} catch (ContexteConversionException e) {
								e.printStackTrace();
							}
						} else if (personnes.size() == 0) {
							try {

								Map<String, String> mapCtx = FabriqueContexteESIC.getInstance().contexteToMap(ctiPanel.getContexteESIC());
								mapCtx.put(CleContexte.CONTEXTE_NAVIGATION_ID_FONCTION.toString(), idFonctionZeroResultat);

								LOGGER.info("Lancement de la fonction {} avec pour contexte {}", idFonctionZeroResultat, mapCtx);

								ctiPanel.putClientProperty("contexteESIC", mapCtx);

							} catch (ContexteConversionException e) {
								e.printStackTrace();
							}
						}

					} else {
						LOGGER.info("[{}] ne peut etre traité ...", numAppelEntrant);
					}

				}

			}

		}
	}

	@Override
	public void newCall(Call call) {
		// Logs even in silence mode; an already established call is passed straight to
		// callUpdated, which does its own deduplication.
		LOGGER.info("newCall : " + call.toString());
		if (!ctiPanel.isSilenceMode()) {
			ctiPanel.putClientProperty(ApplicatifCTI.KEY_IS_IN_CALL, true);

			if (call.getStatus() == State.ESTABLISHED) {
				callUpdated(call);
			}
		}
	}

	@Override
	public void callEnded(Call call) {
		LOGGER.info("callEnded : " + call.toString());
		// The ID is dropped whatever the silence mode, so the handled list does not keep ended
		// calls.
		synchronized (alreadyHandled) {
			alreadyHandled.remove(call.getCallID());
		}

		if (!ctiPanel.isSilenceMode()) {
			ctiPanel.putClientProperty(ApplicatifCTI.KEY_IS_IN_CALL, false);
		}
	}

	@Override
	public void onClosed() {
		LOGGER.info("Socket CTI ferme...");
	}

	/**
	 * Only websocket and CTI init exceptions schedule a retry, which sleeps five minutes on the
	 * calling thread; other exceptions are only logged.
	 */
	@Override
	public void onException(Exception ex) {
		LOGGER.error("Une exception est survenue : " + ex.getClass().getName());

		if (ex instanceof WebSocketException) {
			restartMonitoring();
		} else if (ex instanceof CTIInitException) {
			restartMonitoring();
		}
	}

	@Override
	public void onOpened() {
		LOGGER.info("Socket CTI ouverte...");
	}

}
