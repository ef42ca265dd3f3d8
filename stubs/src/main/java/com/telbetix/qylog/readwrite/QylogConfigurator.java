// Stand-in for the qylog logging library (see README.md): its configuration.
package com.telbetix.qylog.readwrite;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class QylogConfigurator {

    /** Reads the qylog configuration file; this stand-in logs through slf4j alone, so none of it is applied. */
    public static void init(Path configPath, Map<String, String> contextProps) throws IOException {
        Files.readAllLines(configPath);
    }
}
