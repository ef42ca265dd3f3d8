// Stand-in for the maker's connector library (see README.md): one FUN sent to the business system.
package com.telbetix.telbetix.connector;

import com.telbetix.telbetix.connector.fun.FUNParser;

import stubs.businesssystem.BusinessSystem;

/**
 * A FUN ready to be sent; the business system answers it with XML.
 */
public class PreparedStatement {

    private final BusinessSystem system;
    private final String fun;

    PreparedStatement(BusinessSystem system, String fun) {
        this.system = system;
        this.fun = fun;
    }

    public String executeToXMLString() {
        return system.execute(new FUNParser().parse(fun));
    }
}
