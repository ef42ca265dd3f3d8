/*
 * Runs once at application startup as a singleton EJB and configures both logging systems from
 * files in the configured etc directory. init builds a map of context properties, the var root and
 * a fixed application name, then passes it first to the logback step and then to the Qylog step.
 * Each step is skipped when its file, logback.xml or qylog.yaml, does not exist, so the logging
 * already in place is left unchanged.
 */
package com.telbetix.api.apiservice.logs;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.qylog.readwrite.QylogConfigurator;

import java.net.MalformedURLException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Startup
public class LogInit {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogInit.class);

    private static final String VAR_ROOT = "varRoot";

    private static final String APP_NAME = "appName";

    @Inject
    private TelbetixApiConfig config;

    @PostConstruct
    public void init() {
        Map<String, String> contextProps = new HashMap<>();
        // Backslashes become forward slashes, so a Windows path such as C:\app\var is passed on as
        // C:/app/var.
        contextProps.put(VAR_ROOT, config.getVarRoot().replace("\\", "/"));
        contextProps.put(APP_NAME, "telbetix-rest-api");
        //LOG BACK
        logbackInit(config, contextProps);

        //QYLOG
        qylogInit(config, contextProps);
    }

    private void logbackInit(TelbetixApiConfig config, Map<String, String> contextProps) {
        Path configPath = Paths.get(config.getEtcRoot(), "/logback.xml");
        if (configPath.toFile().exists()) {
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            JoranConfigurator jc = new JoranConfigurator();
            jc.setContext(context);
            for (Map.Entry<String, String> contextProp : contextProps.entrySet()) {
                // The properties are set as system properties before configuring, so the logback
                // file can refer to them as variables such as ${varRoot}.
                System.setProperty(contextProp.getKey(), contextProp.getValue());
            }
            try {
                // Reset drops the current appenders and loggers, so the file's configuration
                // replaces them rather than adding to them.
                context.reset();
                jc.doConfigure(configPath.toUri().toURL());
            } catch (JoranException | MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private void qylogInit(TelbetixApiConfig config, Map<String, String> contextProps) {
        Path configPath = Paths.get(config.getEtcRoot(), "/qylog.yaml");
        if (configPath.toFile().exists()) {
            try {
                QylogConfigurator.init(configPath, contextProps);
            } catch (Exception exc) {
                LOGGER.error("Failed loading qylog.yaml conf", exc);
            }
        }
    }

}
