/*
 * Combines two X509TrustManagers so that a chain passes if either one accepts it. Each check goes
 * to the first manager and falls back to the second only when the first throws
 * CertificateException; the second manager's exception then reaches the caller. The accepted
 * issuers are the two lists joined, the first manager's before the second's.
 */
package com.telbetix.api.apiservice.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts what either of its two trust managers trusts: the first one is asked first, and the
 * second one decides when the first one refuses.
 */
public class X509TrustManagerAgglomerator implements X509TrustManager {

    private final X509TrustManager first;
    private final X509TrustManager second;

    public X509TrustManagerAgglomerator(X509TrustManager first, X509TrustManager second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            first.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            second.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            first.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            second.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Duplicates between the two lists are kept.
        return Stream.concat(Arrays.stream(first.getAcceptedIssuers()), Arrays.stream(second.getAcceptedIssuers()))
                .toArray(X509Certificate[]::new);
    }
}
