/*
 * Wraps a list of search results so that JAXB can marshal it as one root element, with each entry
 * written as a ctiResultatRecherche child. Field access is used, so the list field itself is
 * bound, not the getter.
 */
package com.solvevan.esic.cti.ctiplugin.rest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "cTIResultatRecherches")
public class CTIResultatRecherches {

	@XmlElement(name = "ctiResultatRecherche", type = CTIResultatRecherche.class)
	private List<CTIResultatRecherche> cTIResultatRecherches = new ArrayList<CTIResultatRecherche>();

	public CTIResultatRecherches() {
		super();
	}

	/**
	 * Constructeur
	 * @param pcTIResultatRecherches
	 */
	public CTIResultatRecherches(List<CTIResultatRecherche> pcTIResultatRecherches) {
		// Stores the given list reference as is, replacing the default empty list; passing null
		// leaves the field null.
		cTIResultatRecherches = pcTIResultatRecherches;
	}

	
	
	/**
	 * @return the cTIResultatRecherches
	 */
	public List<CTIResultatRecherche> getcTIResultatRecherches() {
		return cTIResultatRecherches;
	}

	/**
	 * @param pcTIResultatRecherches the cTIResultatRecherches to set
	 */
	public void setcTIResultatRecherches(List<CTIResultatRecherche> pcTIResultatRecherches) {
		cTIResultatRecherches = pcTIResultatRecherches;
	}

	
}
