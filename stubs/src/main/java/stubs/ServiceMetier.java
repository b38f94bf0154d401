/*
 * Stand-in for the business web service: the JDK's HTTP server answers /ctiline/{login} and
 * /rechercherappelants/{numero} with the XML that JAXB gives the plug-in's rest classes, from the
 * data file donnees-wsmetier.txt. An unknown login gets 404.
 */
package stubs;

import com.solvevan.esic.cti.ctiplugin.rest.CTILine;
import com.solvevan.esic.cti.ctiplugin.rest.CTIResultatRecherche;
import com.solvevan.esic.cti.ctiplugin.rest.CTIResultatRecherches;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXB;

public class ServiceMetier {

    private final Map<String, CTILine> lignes = new HashMap<>();

    private final Map<String, List<CTIResultatRecherche>> appelants = new HashMap<>();

    public ServiceMetier(URI url) throws IOException {
        try (BufferedReader donnees = new BufferedReader(new InputStreamReader(
                ServiceMetier.class.getResourceAsStream("/donnees-wsmetier.txt"), StandardCharsets.UTF_8))) {
            for (String ligne; (ligne = donnees.readLine()) != null;) {
                String[] champs = ligne.split(";");
                if (champs[0].equals("ligne")) {
                    lignes.put(champs[1], new CTILine(champs[1], champs[2], Boolean.parseBoolean(champs[3])));
                } else if (champs[0].equals("appelant")) {
                    appelants.computeIfAbsent(champs[1], numero -> new ArrayList<>())
                            .add(new CTIResultatRecherche(champs[2], champs[3], champs[4], champs[5]));
                }
            }
        }
        HttpServer serveur = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        serveur.createContext(url.getPath() + "/ctiline/", echange -> repondre(echange, lignes.get(parametre(echange))));
        serveur.createContext(url.getPath() + "/rechercherappelants/", echange -> repondre(echange,
                new CTIResultatRecherches(appelants.getOrDefault(parametre(echange), new ArrayList<>()))));
        serveur.start();
        System.out.println("Service metier a l'ecoute sur " + url);
    }

    private static String parametre(HttpExchange echange) {
        String chemin = echange.getRequestURI().getPath();
        return chemin.substring(chemin.lastIndexOf('/') + 1);
    }

    private static void repondre(HttpExchange echange, Object reponse) throws IOException {
        System.out.println("Service metier : " + echange.getRequestURI());
        if (reponse == null) {
            echange.sendResponseHeaders(404, -1);
            echange.close();
            return;
        }
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        JAXB.marshal(reponse, xml);
        echange.getResponseHeaders().set("Content-Type", "application/xml");
        echange.sendResponseHeaders(200, xml.size());
        try (OutputStream corps = echange.getResponseBody()) {
            xml.writeTo(corps);
        }
    }
}
