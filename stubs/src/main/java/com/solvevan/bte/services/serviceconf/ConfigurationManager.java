/* Stand-in for the portal's API: gives the settings service. */
package com.solvevan.bte.services.serviceconf;

public class ConfigurationManager {

    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private final ServiceConfiguration serviceConfiguration = new ServiceConfiguration();

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    public ServiceConfiguration getServiceConfiguration() {
        return serviceConfiguration;
    }
}
