// Stand-in for the maker's connector library (see README.md): opens connections to the business system.
package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.Connection;

import stubs.businesssystem.BusinessSystem;

/**
 * Opens connections with the settings that its Configuration gives at that moment, as a pool does
 * when it opens a new connection.
 */
public class ConnectionFactoryNoCdiImpl {

    private final Configuration configuration;

    public ConnectionFactoryNoCdiImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    public Connection getConnection() {
        BusinessSystem system = BusinessSystem.open(configuration.getServerName());
        system.login(configuration.getUserName(), configuration.getPassword(), configuration.getEnvironment());
        return new Connection(system);
    }
}
