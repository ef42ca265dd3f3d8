/*
 * Keeps one set of properties per connector, loaded from <user.home>/etc/telbetix-rest-api into a
 * static map. The map is filled on the first getInstance call from every "<name>.properties" file
 * found there. getInstance is synchronized and returns the entry for a connector name, or null
 * when that connector has no file. For the "telbetix" connector, each lookup also builds a trust
 * manager from the JRE defaults, merges it with a custom trust store when telbetix.ssl is on, and
 * installs it in a new default TLS context for the whole JVM.
 */
package com.telbetix.api.apiservice.configurations;

import com.telbetix.api.apiservice.ssl.CustomTrustStoreBuilder;
import com.telbetix.api.apiservice.ssl.CustomX509TrustManagerFactory;
import com.telbetix.api.apiservice.ssl.X509TrustManagerAgglomerator;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixApiProperties {

    private final static Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);

    /**
     * Stays empty when the file can't be read, so getProperty then returns null for every key.
     */
    Properties iProperties = new Properties();
    private static Map<String, TelbetixApiProperties> allProperties = new HashMap<>();

    private TelbetixApiProperties(String connectorName) {
        try {
            // For connector "ditech" this reads
            // <user.home>/etc/telbetix-rest-api/ditech.properties.
            iProperties = loadConfig(getPropertiesFilePath() + File.separator + connectorName + ".properties");
        } catch (IOException ex) {
            // The error is only printed; the instance is still created and registered with empty
            // properties.
            ex.printStackTrace();
        }
    }

    /**
     * Built from the JVM user.home directly, not from TelbetixApiConfig's ETC_ROOT settings.
     */
    public static String getPropertiesFilePath() {
        return System.getProperty("user.home") +  File.separator + "etc" + File.separator + "telbetix-rest-api";
    }

    public static synchronized TelbetixApiProperties getInstance(String connectorName){
        TelbetixApiProperties currentConnectorProperties = null;

        // The directory is scanned only while the map is empty, so connector files added later are
        // not picked up. Callers are serialized, so the map is filled once.
        if(allProperties.isEmpty()) {
            File folder = new File(getPropertiesFilePath());
            // listFiles returns null when the folder is missing: then no connector has properties.
            File[] files = folder.listFiles();
            for (File fileEntry : files == null ? new File[0] : files) {
                if (fileEntry.isFile() && fileEntry.getName().contains(".properties")) {
                    String[] split = fileEntry.getName().split("\\.");
                    // Only names with a single dot, such as "telbetix.properties", are loaded; a name
                    // like "a.b.properties" is skipped.
                    if(split.length == 2){
                        allProperties.put(split[0], new TelbetixApiProperties(split[0]));
                    }
                }
            }
        }

        // An unknown name yields null.
        currentConnectorProperties = allProperties.getOrDefault(connectorName, null);
        // A null connectorName makes this switch throw NullPointerException.
        switch (connectorName) {
            case "telbetix":
                if (currentConnectorProperties == null) {
                    // With no telbetix properties file, null is returned and the SSL setup is left
                    // as it was.
                    break;
                }
                try {
                    // Each "telbetix" lookup rebuilds and resets the JVM-wide default SSLContext.
                    createCustomTrustStore(currentConnectorProperties);
                } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IllegalStateException | CertificateException | IOException e) {
                    LOGGER.error("Error to initialize SSL Configuration", e);
                }
                break;
            // These connectors need no extra setup beyond their properties.
            case "kokos":
                break;
            case "ditech":
                break;
        }

        return currentConnectorProperties;
    }

    public String getProperty(String aPropValue){
        // Null when the key is absent.
        return iProperties.getProperty(aPropValue);
    }

    private static Properties loadConfig(String file) throws IOException {
        // FileReader decodes with the platform default charset.
        try (FileReader reader = new FileReader(file)) {
            Properties prop = new Properties();
            prop.load(reader);
            return prop;
        }
    }

    private static void createCustomTrustStore(TelbetixApiProperties iProperties) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IllegalStateException, CertificateException, IOException {
        // Starts from the JRE's trust manager, which is used alone unless a non-empty custom store
        // is built below.
        X509TrustManager defaultTrustManager = CustomX509TrustManagerFactory.getJreTrustManager();
        KeyStore trustStore = null;
        // Boolean.valueOf is true only for "true" in any letter case, so a missing or misspelled
        // value skips the custom store.
        if (Boolean.valueOf(iProperties.getProperty("telbetix.ssl"))) {
            trustStore = CustomTrustStoreBuilder.getInstance()
                    .setSelfSignedCertAllowed(
                            Boolean.valueOf(
                                    iProperties.getProperty("telbetix.ssl.accept.selfsigned")
                            )
                    )
                    .setCertsPath(
                            Paths.get(iProperties.getProperty("telbetix.ssl.certs.directory"))
                    )
                    .setTrustStoreFilepath(
                            Paths.get(iProperties.getProperty("telbetix.ssl.trust.store.filepath"))
                    )
                    .setPwdTrustStore(
                            iProperties.getProperty("telbetix.ssl.trust.store.pwd")
                    )
                    .build();
        }
        // A null or empty store adds nothing, so only the JRE trust manager is installed.
        if (trustStore != null && trustStore.size() != 0) {
            X509TrustManager manager = CustomX509TrustManagerFactory.getTrustManagerFor(trustStore);
            // The custom manager is combined with the JRE one rather than replacing it.
            defaultTrustManager = new X509TrustManagerAgglomerator(manager, defaultTrustManager);
        }
        setSystemTrustManager(defaultTrustManager);
    }

    private static void setSystemTrustManager(X509TrustManager mergedTrustManager) throws NoSuchAlgorithmException, KeyManagementException {
        LOGGER.info("Configuring SSLContext...");
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so this context carries trust settings only.
        sslContext.init(null, new TrustManager[]{mergedTrustManager}, new SecureRandom());
        // Replaces the default for the whole JVM, so every later user of SSLContext.getDefault
        // sees these trust managers.
        SSLContext.setDefault(sslContext);
    }
}
