package com.solvevan.esic.cti.ctiplugin.rest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds this class through its public getter/setter pairs, so the pairs' names set the XML
 * element names.
 */
@XmlRootElement
public class CTILine implements Serializable {

    private static final long serialVersionUID = -2139192858451951220L;

    private String login;

    private String numeroPoste;

    /**
     * true : si le service CTI à la demande est actif
     * false : si le service cti est toujours actif
     */
    private boolean isActiveALaDemande;

    /**
     * JAXB needs this no-argument constructor to create the object before filling it.
     */
    public CTILine() {
        super();
    }

    /**
     *
     * @param pLogin
     * @param pNumeroPoste
     * @param pIsActiveALaDemande
     */
    public CTILine(String pLogin, String pNumeroPoste, boolean pIsActiveALaDemande) {
        super();
        login = pLogin;
        numeroPoste = pNumeroPoste;
        isActiveALaDemande = pIsActiveALaDemande;
    }

    /**
     * @return the login
     */
    public String getLogin() {
        return login;
    }

    /**
     * @param pLogin the login to set
     */
    public void setLogin(String pLogin) {
        login = pLogin;
    }

    /**
     * @return the numeroPoste
     */
    public String getNumeroPoste() {
        return numeroPoste;
    }

    /**
     * @param pNumeroPoste the numeroPoste to set
     */
    public void setNumeroPoste(String pNumeroPoste) {
        numeroPoste = pNumeroPoste;
    }

    /**
     * @return the isActiveALaDemande
     */
    public boolean isActiveALaDemande() {
        return isActiveALaDemande;
    }

    /**
     * @param pIsActiveALaDemande the isActiveALaDemande to set
     */
    public void setActiveALaDemande(boolean pIsActiveALaDemande) {
        isActiveALaDemande = pIsActiveALaDemande;
    }
}
