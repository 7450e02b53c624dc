/*
 * Single-method callback that receives an untrusted chain and returns the handler to apply, which
 * it may build from the supplied factory.
 */
package de.galrivio.sopas.one.trustmanager.api;

import java.security.cert.X509Certificate;

@FunctionalInterface
public interface IUntrustedCertificateChainCallback {
    IUntrustedCertificateHandler untrustedCertificateChain(X509Certificate[] chain, IUntrustedCertificateHandlerFactory factory);
}
