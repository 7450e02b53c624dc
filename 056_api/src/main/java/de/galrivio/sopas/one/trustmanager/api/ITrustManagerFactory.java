/*
 * Contract for creating X509 trust managers: a default one, one backed by the operating system,
 * one built on a certificate manager with an optional callback for untrusted chains, or one
 * combining several given managers.
 */
package de.galrivio.sopas.one.trustmanager.api;

import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;

import java.security.GeneralSecurityException;

import javax.net.ssl.X509TrustManager;

public interface ITrustManagerFactory {
    X509TrustManager newTrustManager() throws GeneralSecurityException;

    X509TrustManager newOsTrustManager() throws Exception;

    X509TrustManager newTrustManager(ICertificateManager certMgr);

    X509TrustManager newTrustManager(ICertificateManager certMgr, IUntrustedCertificateChainCallback callback);

    X509TrustManager newTrustManager(X509TrustManager... trustManagers);
}
