/*
 * A small transparent Swing panel that paints a background image and holds four 32x32 icon
 * buttons: hang up, a no-monitoring indicator, and a start/stop pair that toggles monitoring.
 * Other code drives it through client properties on this panel. The listeners keyed by
 * ApplicatifCTI constants place an outgoing call, update the in-call state, launch the JWS client
 * with the current user name, or reveal the no-monitoring button. The start and stop buttons swap
 * visibility with each other and flip isSilenceMode. estEnLigne combines that mode with
 * isActiveALaDemande to decide which toggle shows during and after a call.
 */
package com.solvevan.esic.cti.ctiplugin.ui;

import com.solvevan.bte.esic.contexte.ContexteESIC;
import com.solvevan.esic.cti.ctiplugin.CtiConstante;
import com.solvevan.esic.cti.ctiplugin.applicatif.ApplicatifCTI;
import com.solvevan.esic.cti.ctiplugin.jws.JWSESIClientCTIClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CTIPanel extends JPanel {

	private static final long serialVersionUID = 7270373429356859191L;

	private static final Logger LOGGER = LoggerFactory.getLogger(CTIPanel.class);

	private ContexteESIC contexteESIC = null;
	
	private JButton activerCTIButton = null;
	private JButton stopperCTIButton = null;
	
	private JButton raccrocherButton = null;
	private JButton noMonitoring = null;
	private Image background = null;
	
       /**
        * Both flags are read by estEnLigne. isSilenceMode starts true, so in on-demand mode the
        * start button, not the stop button, is the one first offered.
        */
       private boolean isActiveALaDemande = false;
       private boolean isSilenceMode = true;
       
	public CTIPanel(ContexteESIC ctx) {
		this(ctx, new ImageIcon(CTIPanel.class.getResource("/bg.png")).getImage());
	}

	public CTIPanel(ContexteESIC ctx, Image backgroundImage) {
		contexteESIC = ctx;

		setOpaque(false);

		ImageIcon imageIcon = new ImageIcon(CTIPanel.class.getResource("/icon_end_call.png"));
		ImageIcon imageIconNoMonitoring = new ImageIcon(CTIPanel.class.getResource("/no_monitoring.png"));

		final ImageIcon startMonitoring = new ImageIcon(CTIPanel.class.getResource("/start.png"));
		final ImageIcon stopMonitoring = new ImageIcon(CTIPanel.class.getResource("/stop.png"));
		
		background = backgroundImage;
		
		// Pins the panel to 34x40, room for a 32x32 button, so which button appears is governed by
		// toggling each one's visibility.
		setBounds(0, 0, 34, 40);
		setMinimumSize(new Dimension(34, 40));
		setMaximumSize(new Dimension(34, 40));

		noMonitoring = new JButton(imageIconNoMonitoring) {

			private static final long serialVersionUID = -8359085755799101450L;

			@Override
			protected void paintComponent(Graphics g) {
				// With content-area filling off, a translucent background would not be drawn, so
				// it is filled over the 32x32 area first. Color.RED has alpha 255, so for the red
				// buttons this branch is skipped.
				if(getBackground().getAlpha() < 255) {
					g.setColor(getBackground());
					g.fillRect(0, 0, 32, 32);
				}
				super.paintComponent(g);
			}
		};

		noMonitoring.setBackground(Color.RED);
		noMonitoring.setForeground(new Color(70, 155, 255));
		noMonitoring.setSize(32, 32);
		noMonitoring.setMargin(new Insets(0,0,0,0));
		noMonitoring.setFocusPainted(false);
		noMonitoring.setContentAreaFilled(false);
		noMonitoring.setBorderPainted(true);

		// Stays hidden until noMonitoring() runs from the NO_MONITORING listener.
		noMonitoring.setVisible(false);
		add(noMonitoring);

		raccrocherButton = new JButton(imageIcon) {

			private static final long serialVersionUID = -8359085755799101450L;

			@Override
			protected void paintComponent(Graphics g) {
				if(getBackground().getAlpha() < 255) {
					g.setColor(getBackground());
					g.fillRect(0, 0, 32, 32);
				}
				super.paintComponent(g);
			}
		};

		raccrocherButton.setBackground(Color.RED);
		raccrocherButton.setForeground(new Color(70, 155, 255));
		raccrocherButton.setSize(32, 32);
		raccrocherButton.setMargin(new Insets(0,0,0,0));
		raccrocherButton.setFocusPainted(false);
		raccrocherButton.setContentAreaFilled(false);
		raccrocherButton.setBorderPainted(true);

		// Shown only while a call is active, through estEnLigne.
		raccrocherButton.setVisible(false);
		raccrocherButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JWSESIClientCTIClient.getInstance().raccrocher();
			}
		});
		add(raccrocherButton);

	       
             activerCTIButton = new JButton(startMonitoring) {

			private static final long serialVersionUID = -8359085755799101450L;

			@Override
			protected void paintComponent(Graphics g) {
				if(getBackground().getAlpha() < 255) {
					g.setColor(getBackground());
					g.fillRect(0, 0, 32, 32);
				}
				super.paintComponent(g);
			}
		};

		activerCTIButton.setForeground(new Color(70, 155, 255));
		activerCTIButton.setSize(32, 32);
		activerCTIButton.setMargin(new Insets(0,0,0,0));
		activerCTIButton.setFocusPainted(false);
		activerCTIButton.setContentAreaFilled(false);
		activerCTIButton.setBorderPainted(true);

		// isActiveALaDemande is still false here, so both toggles start hidden;
		// setActiveALaDemande(true) later reveals the start button.
		activerCTIButton.setVisible(isActiveALaDemande);
		activerCTIButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				((JButton)e.getSource()).setVisible(false);
				
				// Leaving silence mode is what makes estEnLigne hide both toggles during a call
				// and bring back the stop button afterwards.
				setSilenceMode(false);
				stopperCTIButton.setVisible(true);
			}
		});
		add(activerCTIButton);

             stopperCTIButton = new JButton(stopMonitoring) {

			private static final long serialVersionUID = -8359085755799101450L;

			@Override
			protected void paintComponent(Graphics g) {
				if(getBackground().getAlpha() < 255) {
					g.setColor(getBackground());
					g.fillRect(0, 0, 32, 32);
				}
				super.paintComponent(g);
			}
		};

		stopperCTIButton.setForeground(new Color(70, 155, 255));
		stopperCTIButton.setSize(32, 32);
		stopperCTIButton.setMargin(new Insets(0,0,0,0));
		stopperCTIButton.setFocusPainted(false);
		stopperCTIButton.setContentAreaFilled(false);
		stopperCTIButton.setBorderPainted(true);

		stopperCTIButton.setVisible(isActiveALaDemande);
		stopperCTIButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				((JButton)e.getSource()).setVisible(false);

				setSilenceMode(true);
				activerCTIButton.setVisible(true);
			}
		});
		add(stopperCTIButton);
		
		
		// Callers request a call by putting the number as a client property. The listener dials
		// it, then resets the property to null. That reset fires this listener again, but the null
		// check makes the second pass a no-op. Resetting also lets the same number be dialled
		// again, since putClientProperty fires no event when the value is unchanged.
		this.addPropertyChangeListener(ApplicatifCTI.KEY_APPEL_SORTANT, new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (((CTIPanel)event.getSource()).getClientProperty(ApplicatifCTI.KEY_APPEL_SORTANT) != null) {
					String numeroTelephone = (String)((CTIPanel)event.getSource()).getClientProperty(ApplicatifCTI.KEY_APPEL_SORTANT);
					
					LOGGER.debug("PropertyChangeListener(KEY_APPEL_SORTANT) => "+numeroTelephone);
					
					JWSESIClientCTIClient.getInstance().appelSortant(numeroTelephone);
					
					((JPanel)event.getSource()).putClientProperty(ApplicatifCTI.KEY_APPEL_SORTANT, null);
				}
			}
		});

		
		this.addPropertyChangeListener(ApplicatifCTI.KEY_IS_IN_CALL, new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// The Boolean is unboxed when passed to estEnLigne, so the property must hold a
				// non-null Boolean.
				Boolean estEnLigne = (Boolean)((CTIPanel)event.getSource()).getClientProperty(ApplicatifCTI.KEY_IS_IN_CALL);
				
				LOGGER.debug("PropertyChangeListener(KEY_IS_IN_CALL) => "+estEnLigne);
				
				((CTIPanel)event.getSource()).estEnLigne(estEnLigne);
			}
		});
		this.addPropertyChangeListener(ApplicatifCTI.OPEN_JWS_CONNECTION, new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// The user name comes from the system property named by
				// CtiConstante.KEY_USER_NAME, and this panel is handed to the client.
				JWSESIClientCTIClient.getInstance().launchClient(System.getProperty(CtiConstante.KEY_USER_NAME), (CTIPanel)event.getSource());
			}
		});		
		this.addPropertyChangeListener(ApplicatifCTI.NO_MONITORING, new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				((CTIPanel)event.getSource()).noMonitoring();
			}
		});
	}

	/**
	 * Example: with on-demand mode on and monitoring started (silence off), both toggles hide when
	 * a call begins and the stop button returns when it ends. With silence on, a call hides no
	 * toggle and its end shows the start button. With on-demand off, only the hang-up button
	 * changes.
	 */
	public void estEnLigne(boolean estEnLigne) {
		
	       LOGGER.info("Changement etat de ligne => estEnLigne = " + estEnLigne);
	       
              if(estEnLigne && isActiveALaDemande && !isSilenceMode) {
                     activerCTIButton.setVisible(false);
                     stopperCTIButton.setVisible(false);
              }
              if(!estEnLigne && isActiveALaDemande) {
                     if(isSilenceMode) {
                            activerCTIButton.setVisible(true);
                     } else {
                            stopperCTIButton.setVisible(true);                             
                     }
                     
              }
		raccrocherButton.setVisible(estEnLigne);
	}
	
	public void noMonitoring() {
		noMonitoring.setVisible(true);
	}
	
	/**
	 * The background is drawn before the normal painting so the buttons land on top of it; the
	 * panel is non-opaque, so no fill covers it.
	 */
	@Override
	public void paint(Graphics g) {
		g.drawImage(background, 0, 0, this);
		super.paint(g);
	}

	public ContexteESIC getContexteESIC() {
		return contexteESIC;
	}

	public boolean isActiveALaDemande() {
		return isActiveALaDemande;
	}

	/**
	 * Enabling shows the start button, but disabling hides nothing, so any toggle already visible
	 * stays visible.
	 */
	public void setActiveALaDemande(boolean pIsActiveALaDemande) {
		isActiveALaDemande = pIsActiveALaDemande;
		if(isActiveALaDemande) {
		    activerCTIButton.setVisible(true);
		}
	}

       public boolean isSilenceMode() {
              return isSilenceMode;
       }

       /**
        * Changes only the flag. The click handlers and estEnLigne set button visibility
        * themselves.
        */
       public void setSilenceMode(boolean pIsSilenceMode) {
              isSilenceMode = pIsSilenceMode;
       }
}
