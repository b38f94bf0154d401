/* Stand-in for the portal's API: the settings service, read from configuration.properties. */
package com.solvevan.bte.services.serviceconf;

public class ServiceConfiguration {

    private final Configuration configuration = new Configuration("/configuration.properties");

    public Configuration getConfiguration() {
        return configuration;
    }
}
