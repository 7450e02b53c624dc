/*
 * Holds certificates marked trusted or rejected and checks incoming chains against them.
 * Certificates are added with an optional name, removed either by object or by fingerprint
 * together with state, and listed through an unmodifiable view. Only adding a trusted certificate
 * declares GeneralSecurityException. Verification turns a chain and auth type into a result.
 */
package de.galrivio.sopas.one.trustmanager.api.certificate;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;

public interface ICertificateManager {
    ICertificate addTrustedCertificate(X509Certificate cert) throws GeneralSecurityException;

    ICertificate addTrustedCertificate(X509Certificate cert, String name) throws GeneralSecurityException;

    ICertificate addRejectedCertificate(X509Certificate cert);

    ICertificate addRejectedCertificate(X509Certificate cert, String name);

    boolean removeCertificate(ICertificate cert);

    boolean removeCertificate(String fingerprint, Object state);

    List<ICertificate> getCertificatesUnmodifiable();

    ICertificateVerificationResult verifyCertificateChain(X509Certificate[] chain, String authType);

    void setAliasNameGenerator(ICertificateAliasNameGenerator aliasNameGenerator);
}
