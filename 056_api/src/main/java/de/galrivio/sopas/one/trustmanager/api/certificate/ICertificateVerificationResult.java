/*
 * Outcome of verifying a chain: trusted and rejected flags plus the underlying state value.
 */
package de.galrivio.sopas.one.trustmanager.api.certificate;

public interface ICertificateVerificationResult {
    boolean isTrusted();

    boolean isRejected();

    Object getCertificateState();
}
