/*
 * An application-scoped CDI bean that works out the etc and var root directories from MicroProfile
 * Config. Once injection is done, it unpacks a bundled conf.zip into the etc root when that
 * directory does not exist yet. Each root lookup tries the key with the "api" prefix, then the
 * plain key, then the user.home setting, then "/", and appends the fixed app and context folders.
 * It also holds shared message texts, the allowed HTTP verbs, and a static helper that maps an
 * entity type to a JSON model file under the web app's /swagger/models/ folder.
 */
package com.telbetix.api.apiservice.configurations;

import com.telbetix.api.apiservice.ContextListener;
import com.telbetix.api.apiservice.utils.ZipUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class TelbetixApiConfig {

    private final static Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);

    public static final String APP_NAME = "telbetix-rest-api";
    public static final String API_CONTEXT = "api";
    public static final String ETC_ROOT = "ETC_ROOT";
    public static final String VAR_ROOT = "VAR_ROOT";
    public static final String ETC = "/etc";
    public static final String VAR = "/var";

    public static String MSG001 = "The operation completed successfully";
    public static String MSG002 = "Get Entities";
    public static String MSG003 = "Write Entity";
    public static String MSG004 = "Delete Entity";
    public static String MSG005 = "Introspection Entity";
    public static String MSG006 = "Delete Entity";
    public static String MSG007 = "Check Authorization";
    public static String MSG008 = "The Server Do Not Respond";
    public static String MSG009 = "Update Entity";
    public static String MSG010 = "Class {0} not implemented";
    public static String MSG011 = "The operation did not complete successfully";
    public static String MSG012 = "Action management";
    public static String MSG013 = "Textual research";
    public static String MSG014 = "Get Body parameters";

    public static enum AllowedMethods {
        GET,
        POST,
        PUT,
        DELETE,
        OPTIONS;
    }

    @Inject
    private Config config;

    Config getConfig() {
        return config;
    }

    /**
     * Package-private, so code in the same package can swap the injected Config; every lookup
     * reads it through getConfig.
     */
    void setConfig(Config config) { this.config = config; }

    @PostConstruct
    public void init() {
        // Runs after injection, so the etc tree is in place before the bean is first used.
        initializeEtc();
    }

    private String getPrefixedVariableName(String name) {
        // No separator is added: ETC_ROOT becomes the key "apiETC_ROOT".
        return API_CONTEXT + name;
    }

    public String getEtcRoot() {
        // Resolves to "" when no key is set, which the next step treats as missing and replaces
        // with user.home.
        final String etcPath =  getOptionalValue(ETC_ROOT, String.class)
                .orElse(getConfig().getOptionalValue(ETC_ROOT, String.class)
                        .orElse("")
                );

        // Builds the root from the configured path, else user.home, else "/". With ETC_ROOT "/opt"
        // the result is "/opt/etc/telbetix-rest-api/api".
        final String etcRoot =
                new StringBuilder()
                        .append((null != etcPath && !etcPath.isEmpty())
                                ? etcPath
                                : getConfig().getOptionalValue("user.home", String.class).orElse("/")
                        )
                        .append(TelbetixApiConfig.ETC)
                        .append("/")
                        .append(APP_NAME)
                        .append("/")
                        .append(API_CONTEXT)
                        .toString();
        return etcRoot;
    }

    public String getVarRoot() {

        // Same lookup order as getEtcRoot, with the var folder in place of etc.
        final String varPath =  getOptionalValue(VAR_ROOT, String.class)
                .orElse(getConfig().getOptionalValue(VAR_ROOT, String.class)
                        .orElse("")
                );

        // With no VAR_ROOT and user.home "/home/u" the result is "/home/u/var/telbetix-rest-api/api".
        final String varRoot =
                new StringBuilder()
                        .append((null != varPath && !varPath.isEmpty())
                                ? varPath
                                : getConfig().getOptionalValue("user.home", String.class).orElse("/")
                        )
                        .append(TelbetixApiConfig.VAR)
                        .append("/")
                        .append(APP_NAME)
                        .append("/")
                        .append(API_CONTEXT)
                        .toString();
        return varRoot;
    }

    private <T> Optional<T> getOptionalValue(String varName, Class<T> type) {
        // Both lookups run up front and the first present one wins, so with apiVAR_ROOT=/a and
        // VAR_ROOT=/b the result is /a.
        return Stream.of(
                getConfig().getOptionalValue(getPrefixedVariableName(varName), type),
                getConfig().getOptionalValue(varName, type)
        ).filter(Optional::isPresent).map(Optional::get).findFirst();
    }

    private void initializeEtc() {
        Path etcRoot = Paths.get(getEtcRoot());

        // Only a missing directory triggers the unzip; an existing one, even an empty one, is left
        // untouched and never refreshed from conf.zip.
        if(!Files.exists(etcRoot)) {
            LOGGER.info("Initializing etc dir...");
            try(ZipInputStream zis = new ZipInputStream(TelbetixApiConfig.class.getResourceAsStream("/com/telbetix/api/apiservice/conf.zip"))) {
                Files.createDirectories(etcRoot); // this will create all the needed parents dirs, too

                ZipUtils.unzip(zis, etcRoot);
            } catch (IOException ex) {
                LOGGER.error("Error unzipping conf", ex);
                // Rethrown unchecked, so the failure escapes init after logging instead of being
                // swallowed.
                throw new RuntimeException(ex);
            }
        }
    }

    public static String getFilePath (String aEntityType) {
        // For "Customer" this yields the real disk path of /swagger/models/ joined with
        // "Customer.json".
        String fileName =  aEntityType + ".json";

        String relativeWebPath = "/swagger/models/";
        LOGGER.info(String.format("feedEntityListFromJson: relativeWebPath -> %s", relativeWebPath));


        String absoluteDiskPath = getAbsoluteDiskPath(relativeWebPath);

        LOGGER.info(String.format("feedEntityListFromJson: absoluteDiskPath -> %s", absoluteDiskPath));

        String filePath = Paths.get(absoluteDiskPath, fileName).toString();
        return filePath;
    }

    public static String getAbsoluteDiskPath(String relativeWebPath) {
        // Reads the static servlet context kept by ContextListener, so it can only be called once
        // that field holds a context.
        String absoluteDiskPath = ContextListener.context.getRealPath(relativeWebPath);
        return absoluteDiskPath;
    }
}
