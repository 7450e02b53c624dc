/*
 * Builds the handlers a chain callback can return: the first two are tied to one certificate,
 * while the no-op handler takes none.
 */
package de.galrivio.sopas.one.trustmanager.api;

import java.security.cert.X509Certificate;

public interface IUntrustedCertificateHandlerFactory {
    IUntrustedCertificateHandler newTrustNotHandler(X509Certificate cert);

    IUntrustedCertificateHandler newTrustAlwaysHandler(X509Certificate cert);

    IUntrustedCertificateHandler newNoOpHandler();
}
