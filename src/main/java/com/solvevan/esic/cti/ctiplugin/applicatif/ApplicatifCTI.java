/*
 * Builds a small undecorated 34x40 frame whose content pane is the CTI panel, created from a
 * context string that the context factory converts into a ContexteESIC. One frame exists per JVM:
 * both getInstance overloads return the stored instance and only construct on the first call. Each
 * constructor starts a thread that, two seconds later, sets the OPEN_JWS_CONNECTION client
 * property on the content pane. stopClient closes the websocket client held by
 * JWSESIClientCTIClient, and main opens the frame with a fixed test user.
 */
package com.solvevan.esic.cti.ctiplugin.applicatif;

import com.solvevan.bte.esic.contexte.ContexteConversionException;
import com.solvevan.bte.esic.contexte.ContexteESIC;
import com.solvevan.bte.esic.contexte.ContexteESICImpl;
import com.solvevan.bte.esic.contexte.FabriqueContexteESIC;
import com.solvevan.esic.cti.ctiplugin.CtiConstante;
import com.solvevan.esic.cti.ctiplugin.jws.JWSESIClientCTIClient;
import com.solvevan.esic.cti.ctiplugin.ui.CTIPanel;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicatifCTI extends JFrame {

	private static final long serialVersionUID = 20304877658071262L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ApplicatifCTI.class);

	/**
	 * Also read by JWSESIClientCTIClient to build the configuration key "url.F0029" for the
	 * websocket server.
	 */
	public static final String ID_FONCTION = "F0029";

	/**
	 * Client property keys set on the CTI panel; KEY_IS_IN_CALL is written with true or false by
	 * the JWS client's call events.
	 */
	public static final String KEY_IS_IN_CALL = "KEY_IS_IN_CALL";

	public static final String KEY_APPEL_SORTANT = "KEY_APPEL_SORTANT";

	public static final String OPEN_JWS_CONNECTION = "OPEN_JWS_CONNECTION";

	public static final String NO_MONITORING = "NO_MONITORING";

	public static final String SILENCE_MODE = "SILENCE_MODE";

	private CTIPanel ctiPanel = null;

	/**
	 * Set by the first getInstance call and never reset.
	 */
	private static ApplicatifCTI instance = null;

	/**
	 * The context string is parsed first and fails with ContexteConversionException before the
	 * panel exists; the only difference from the other constructor is the background image.
	 */
	private ApplicatifCTI(String contexteStr, Image backgroundImage) throws ContexteConversionException {

		super("F0020-ESIClientCTIPlugin");

		setBounds(0, 0, 34, 40);
		setUndecorated(true);

		ContexteESIC ctx = FabriqueContexteESIC.getInstance().instancierContexte(contexteStr);

		ctiPanel = new CTIPanel(ctx, backgroundImage);

		setLayout(null);
		setContentPane(ctiPanel);

		/* Ouverture differee (2 secondes) de la connexion JWS */
		new Thread() {
			@Override
			public void run() {
				try {
					// After the delay, putClientProperty fires a property change on the content
					// pane, which is how listeners on that panel learn to open the connection.
					Thread.sleep(2000);
					((JPanel) ApplicatifCTI.getInstance(null).getContentPane()).putClientProperty(OPEN_JWS_CONNECTION, "start");
				} catch (Exception e) {
				}
			}
		}.start();

	}

	private ApplicatifCTI(String contexteStr) throws ContexteConversionException {

		super("F0020-ESIClientCTIPlugin");

		setBounds(0, 0, 34, 40);
		setUndecorated(true);

		ContexteESIC ctx = FabriqueContexteESIC.getInstance().instancierContexte(contexteStr);

		ctiPanel = new CTIPanel(ctx);

		setLayout(null);
		setContentPane(ctiPanel);

		/* Ouverture differee (2 secondes) de la connexion JWS */
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					((JPanel) ApplicatifCTI.getInstance(null).getContentPane()).putClientProperty(OPEN_JWS_CONNECTION, "start");
				} catch (Exception e) {
				}
			}
		}.start();

	}

	/**
	 * The first call wins: once a frame exists, later context strings are ignored.
	 */
	public static ApplicatifCTI getInstance(String contexteStr) throws ContexteConversionException {

		if (instance == null) {
			instance = new ApplicatifCTI(contexteStr);
		}
		return instance;

	}

	/**
	 * If the frame was already created by either overload, both the context string and the image
	 * passed here are ignored.
	 */
	public static ApplicatifCTI getInstance(String contexteStr, Image backgroundImage) throws ContexteConversionException {

		if (instance == null) {
			instance = new ApplicatifCTI(contexteStr, backgroundImage);
		}
		return instance;

	}

	public static void stopClient() {
		JWSESIClientCTIClient.getInstance().stopClient();
	}

	/**
	 * The context is turned into a string only so that it can go through getInstance, which parses
	 * it back.
	 */
	public static void main(String[] args) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("loginUtilisateur", "utilisateur.test");

		System.setProperty(CtiConstante.KEY_USER_NAME, "utilisateur.test");

		ContexteESIC ctx = new ContexteESICImpl(map);

		ApplicatifCTI ctiFrame = null;
		try {
			ctiFrame = getInstance(FabriqueContexteESIC.getInstance().contexteToString(ctx));
			ctiFrame.setVisible(true);
		} catch (ContexteConversionException e) {
			e.printStackTrace();
		}

	}

}
