package com.solvevan.esic.cti.ctiplugin.rest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB bind the private fields directly, so each field name is its XML element
 * name. Renaming a field changes the document format, and the getters and setters play no part in
 * binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ctiResultatRecherche")
public class CTIResultatRecherche implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -7516202492193556988L;
	
	private String idPersonne;
	private String typePersonne;
	private String libelleCourtPersonne;
	private String libelleLongPersonne;

	/**
	 * JAXB needs this no-argument constructor for unmarshalling. It leaves every field null.
	 */
	public CTIResultatRecherche() {
		super();
	}

	/**
	 * Constructeur
	 * @param pIdPersonne
	 * @param pTypePersonne
	 * @param pLibelleCourtPersonne
	 * @param pLibelleLongPersonne
	 */
	public CTIResultatRecherche(String pIdPersonne, String pTypePersonne,
			String pLibelleCourtPersonne, String pLibelleLongPersonne) {
		super();
		idPersonne = pIdPersonne;
		typePersonne = pTypePersonne;
		libelleCourtPersonne = pLibelleCourtPersonne;
		libelleLongPersonne = pLibelleLongPersonne;
	}

	
	/**
	 * @return the idPersonne
	 */
	public String getIdPersonne() {
		return idPersonne;
	}

	/**
	 * @param pIdPersonne the idPersonne to set
	 */
	public void setIdPersonne(String pIdPersonne) {
		idPersonne = pIdPersonne;
	}

	/**
	 * @return the typePersonne
	 */
	public String getTypePersonne() {
		return typePersonne;
	}

	/**
	 * @param pTypePersonne the typePersonne to set
	 */
	public void setTypePersonne(String pTypePersonne) {
		typePersonne = pTypePersonne;
	}

	/**
	 * @return the libelleCourtPersonne
	 */
	public String getLibelleCourtPersonne() {
		return libelleCourtPersonne;
	}

	/**
	 * @param pLibelleCourtPersonne the libelleCourtPersonne to set
	 */
	public void setLibelleCourtPersonne(String pLibelleCourtPersonne) {
		libelleCourtPersonne = pLibelleCourtPersonne;
	}

	/**
	 * @return the libelleLongPersonne
	 */
	public String getLibelleLongPersonne() {
		return libelleLongPersonne;
	}

	/**
	 * @param pLibelleLongPersonne the libelleLongPersonne to set
	 */
	public void setLibelleLongPersonne(String pLibelleLongPersonne) {
		libelleLongPersonne = pLibelleLongPersonne;
	}

}
