/*
 * Creates certificate managers backed by a file path, optionally with a password for HMAC
 * protection.
 */
package de.galrivio.sopas.one.trustmanager.api.certificate;

import java.nio.file.Path;

public interface ICertificateManagerFactory {
    ICertificateManager newCertificateManager(Path path) throws Exception;

    ICertificateManager newCertificateManager(Path path, char[] protectHmacWithPassword) throws Exception;
}
