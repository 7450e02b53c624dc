/*
 * Action run on a certificate chain; it may refuse by throwing GeneralSecurityException.
 */
package de.galrivio.sopas.one.trustmanager.api;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

@FunctionalInterface
public interface IUntrustedCertificateHandler {
    void handle(X509Certificate[] chain) throws GeneralSecurityException;
}
