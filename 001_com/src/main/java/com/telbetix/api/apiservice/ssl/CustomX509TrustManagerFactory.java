/*
 * Produces a single X509TrustManager from the JRE's default trust manager algorithm, either backed
 * by a given KeyStore or, when none is given, by the JRE's own trusted certificates. Both public
 * methods go through getTrustManagerFactory and then getX509Instance. Every failure on that path
 * surfaces as an unchecked IllegalStateException.
 */
package com.telbetix.api.apiservice.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomX509TrustManagerFactory {

    private CustomX509TrustManagerFactory() {}

    public static final X509TrustManager getTrustManagerFor(KeyStore trustStore) throws IllegalStateException {
        TrustManager[] trustManagers = getTrustManagerFactory(trustStore, TrustManagerFactory.getDefaultAlgorithm()).getTrustManagers();
        return getX509Instance(trustManagers);
    }

    public static final X509TrustManager getJreTrustManager() throws IllegalStateException {
        TrustManager[] trustManagers = jreTrustManagerFactory(TrustManagerFactory.getDefaultAlgorithm()).getTrustManagers();
        return getX509Instance(trustManagers);
    }


    private static final TrustManagerFactory jreTrustManagerFactory(String type) throws IllegalStateException {
        // Initialising a TrustManagerFactory with a null KeyStore makes it use the JRE's default
        // trust material, normally the cacerts file unless system properties point elsewhere.
        return getTrustManagerFactory(null, type);
    }

    private static final TrustManagerFactory getTrustManagerFactory(KeyStore trustStore, String type) throws IllegalStateException {
        try
        {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(type);
            trustManagerFactory.init(trustStore);

            return trustManagerFactory;

        } catch (KeyStoreException | NoSuchAlgorithmException e)
        {
            // Checked exceptions are wrapped so callers need not declare them.
            throw new IllegalStateException("Error to create a JreTrustManager: " + trustStore, e);
        }
    }

    private static X509TrustManager getX509Instance(TrustManager[] trustManagers) throws IllegalStateException {
        // Any count other than one is rejected rather than choosing among the managers.
        if(trustManagers.length!=1) throw new IllegalStateException("TrustManager must be unique:" + Arrays.toString(trustManagers));
        TrustManager trustManager = trustManagers[0];
        if(trustManager instanceof X509TrustManager) {
            return (X509TrustManager) trustManager;
        } else {
            throw new IllegalStateException("Required a X509TrustManager! The trustManager: " + trustManager + " isn't a X509TrustManager" );
        }
    }
}
