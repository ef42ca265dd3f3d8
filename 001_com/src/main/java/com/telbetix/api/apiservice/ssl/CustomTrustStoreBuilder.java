/*
 * Builds an in-memory trust store of the platform's default keystore type, optionally fills it
 * with the X.509 certificates found directly inside one directory, and optionally writes it to a
 * file. Callers get a fresh builder from getInstance, set options through chained setters in any
 * order, then call build. Certificates are loaded only when self-signed certificates are allowed.
 * The store is saved only when both a target file and a non-empty password are set.
 */
package com.telbetix.api.apiservice.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomTrustStoreBuilder {


    /**
     * When true, build requires certsPath and tries to load every file in it as a certificate;
     * when false, the returned store stays empty.
     */
    private boolean selfSignedCertAllowed;
    private Path certsPath;
    private Path trustStoreFilepath;
    private String pwdTrustStore;
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomTrustStoreBuilder.class);


    private CustomTrustStoreBuilder() {
    }

    public static CustomTrustStoreBuilder getInstance() {
        return new CustomTrustStoreBuilder();
    }

    public CustomTrustStoreBuilder setSelfSignedCertAllowed(boolean selfSignedCertAllowed) {
        this.selfSignedCertAllowed = selfSignedCertAllowed;
        return this;
    }

    public CustomTrustStoreBuilder setCertsPath(Path certsPath) {
        this.certsPath = certsPath;
        return this;
    }

    public CustomTrustStoreBuilder setTrustStoreFilepath(Path trustStoreFilepath) {
        this.trustStoreFilepath = trustStoreFilepath;
        return this;
    }

    public CustomTrustStoreBuilder setPwdTrustStore(String pwdTrustStore) {
        this.pwdTrustStore = pwdTrustStore;
        return this;
    }


    public KeyStore build() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, IllegalStateException {

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store; a KeyStore must be loaded before
        // entries can be set on it or it can be stored.
        trustStore.load(null, null);

        if (selfSignedCertAllowed) {

            // Checked here rather than in the setter because the setters may be called in any
            // order.
            if (certsPath == null) throw new IllegalStateException("If selfSigned allowed, must be define a self-signed certificate path");
            addCertificatesFromPath(trustStore);
        }

        // A null or empty password skips saving even when a file path is set; the store is still
        // returned.
        if (trustStoreFilepath != null && validPassword(pwdTrustStore)) {
            storeTrustStoreInFile(trustStore);
        }
        return trustStore;
    }


    private void addCertificatesFromPath(KeyStore trustStore) {


        if (!Files.exists(certsPath)) {
            throw new IllegalStateException("Self signed certificate path do not exist: " + certsPath.toString());
        } else {

            // listFiles gives null when the path is not a readable directory, so nothing is added;
            // subdirectories are in the array and fail in FileInputStream, which lands in the
            // logged FileNotFoundException branch.
            File[] files = new File(certsPath.toString()).listFiles();
            if (files != null) {

                for (File file : files) {
                    try {
                        CertificateFactory factory = CertificateFactory.getInstance("X.509");
                        FileInputStream fis = new FileInputStream(file);
                        //C'è la possibilità di generare una collection di certificati da un file, piuttosto che un unico certificato.
                        X509Certificate cert = (X509Certificate) factory.generateCertificate(fis);

                        // Expired or not-yet-valid certificates are logged and skipped, and the
                        // loop moves on to the next file.
                        cert.checkValidity();

                        // The alias is the file name without its extension, so "ca.pem" and
                        // "ca.crt" both map to "ca" and whichever is processed later replaces the
                        // earlier entry.
                        trustStore.setCertificateEntry(
                                com.google.common.io.Files.getNameWithoutExtension(file.getName()), cert);//alias come nome file
                    } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                        LOGGER.error("Certificate is not valid: " + file.getName());
                        e.printStackTrace();
                    } catch (KeyStoreException | CertificateException | FileNotFoundException e) {
                        LOGGER.error("Error to load certificate from: " + file.getName());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void storeTrustStoreInFile(KeyStore trustStore) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // Any existing file is replaced, not merged with the new entries.
        Files.deleteIfExists(trustStoreFilepath);
        // createDirectory creates only the last level, so the parent's own parent must already
        // exist.
        if (!Files.exists(trustStoreFilepath.getParent())) Files.createDirectory(trustStoreFilepath.getParent());
        FileOutputStream out = new FileOutputStream(trustStoreFilepath.toFile());
        trustStore.store(out, pwdTrustStore.toCharArray());
        out.close();
    }

    private boolean validPassword(String pwd) {
        return pwd!=null && !pwd.isEmpty();
    }
}
