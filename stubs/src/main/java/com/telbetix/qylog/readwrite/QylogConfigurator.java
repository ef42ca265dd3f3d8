// Stand-in for the qylog logging library (see README.md): its configuration.
package com.telbetix.qylog.readwrite;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the lines of the qylog configuration file and the context properties it may refer to.
 */
public class QylogConfigurator {

    private static List<String> configuration;
    private static Map<String, String> contextProperties = new HashMap<>();

    public static void init(Path configPath, Map<String, String> contextProps) throws IOException {
        configuration = Files.readAllLines(configPath);
        contextProperties = new HashMap<>(contextProps);
    }
}
