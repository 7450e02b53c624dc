/*
 * Certificate state markers, declared as Object so callers treat them as opaque values rather than
 * text.
 */
package de.galrivio.sopas.one.trustmanager.api.certificate;

public class CertificateStates {
    public static final Object TRUSTED = "trusted";
    public static final Object UNTRUSTED = "untrused";
    public static final Object REJECTED = "rejected";
}
