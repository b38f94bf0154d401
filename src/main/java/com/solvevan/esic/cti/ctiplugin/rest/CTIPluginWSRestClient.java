package com.solvevan.esic.cti.ctiplugin.rest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Client of the business web service: each call is an HTTP GET whose XML body JAXB binds to the
 * rest classes. An unknown login or an unreachable service throws.
 */
public class CTIPluginWSRestClient {

	private final String url;

	public CTIPluginWSRestClient(String url) {
		this.url = url;
	}

	public CTILine getCTILine(String login) throws JAXBException, IOException {
		return (CTILine) lire("/ctiline/" + login, CTILine.class);
	}

	public List<CTIResultatRecherche> rechercherappelants(String numero) throws JAXBException, IOException {
		return ((CTIResultatRecherches) lire("/rechercherappelants/" + numero, CTIResultatRecherches.class)).getcTIResultatRecherches();
	}

	private Object lire(String chemin, Class<?> classe) throws JAXBException, IOException {
		try (InputStream xml = new URL(url + chemin).openStream()) {
			return JAXBContext.newInstance(classe).createUnmarshaller().unmarshal(xml);
		}
	}
}
