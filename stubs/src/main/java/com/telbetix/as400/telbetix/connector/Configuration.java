// Stand-in for the maker's connector library (see README.md): the settings of a connection.
package com.telbetix.as400.telbetix.connector;

import java.io.Serializable;

/**
 * What ConnectionFactoryNoCdiImpl reads when it opens a connection.
 */
public interface Configuration extends Serializable {

    String getEnvironment();

    String getPassword();

    /** The business system to connect to: the name of its data. */
    String getServerName();

    String getUserName();

    Logger getLogger();

    Integer getCCSID();

    Integer getMinIdle();

    Integer getMaxIdle();

    Integer getMaxTotal();

    SSLStatus getSslStatus();
}
