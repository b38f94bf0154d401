/* Stand-in for the portal's API: one settings file. */
package com.solvevan.bte.services.serviceconf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Configuration {

    private final Properties proprietes = new Properties();

    public Configuration(String ressource) {
        try (InputStream fichier = Configuration.class.getResourceAsStream(ressource)) {
            proprietes.load(fichier);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Null for a key the file lacks.
     */
    public String getString(String cle) {
        return proprietes.getProperty(cle);
    }
}
