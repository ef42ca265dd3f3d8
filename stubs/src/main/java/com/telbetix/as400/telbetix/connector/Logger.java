// Stand-in for the maker's connector library (see README.md): where a connection may log.
package com.telbetix.as400.telbetix.connector;

public interface Logger {
}
