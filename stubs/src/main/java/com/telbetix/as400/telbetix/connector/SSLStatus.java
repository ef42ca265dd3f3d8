// Stand-in for the maker's connector library (see README.md): whether a connection uses SSL.
package com.telbetix.as400.telbetix.connector;

import java.util.Arrays;
import java.util.Optional;

public enum SSLStatus {
    SSL_ENABLED("true"), SSL_DISABLED("false");

    private final String value;

    SSLStatus(String value) {
        this.value = value;
    }

    public static Optional<SSLStatus> ofValue(String value) {
        return Arrays.stream(values()).filter(s -> s.value.equalsIgnoreCase(value)).findFirst();
    }
}
