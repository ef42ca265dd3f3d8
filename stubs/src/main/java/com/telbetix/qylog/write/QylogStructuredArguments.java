// Stand-in for the qylog logging library (see README.md): a log argument made of named values.
package com.telbetix.qylog.write;

import java.util.Map;

import org.slf4j.Logger;

public class QylogStructuredArguments {

    /** An argument that a log line prints as key={name=value, ...}. */
    public static Object buildStructuredArgument(Logger logger, String key, Map<String, Object> values) {
        return new Object() {
            @Override
            public String toString() {
                return key + "=" + values;
            }
        };
    }
}
