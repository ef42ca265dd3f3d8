// Stand-in for the maker's connector library (see README.md): a connection to the business system.
package com.telbetix.telbetix.connector;

import stubs.businesssystem.BusinessSystem;

/**
 * An open session on the business system; FUNs are sent through the statements it prepares.
 */
public class Connection {

    private final BusinessSystem system;
    private boolean closed;

    public Connection(BusinessSystem system) {
        this.system = system;
    }

    public PreparedStatement prepareStatement(String fun) {
        if (closed) {
            throw new IllegalStateException("Connection is closed");
        }
        return new PreparedStatement(system, fun);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
