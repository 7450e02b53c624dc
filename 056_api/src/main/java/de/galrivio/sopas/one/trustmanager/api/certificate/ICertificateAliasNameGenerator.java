/*
 * Strategy that derives an alias name for a certificate; it is installed on a manager through
 * setAliasNameGenerator.
 */
package de.galrivio.sopas.one.trustmanager.api.certificate;

import java.security.cert.Certificate;

@FunctionalInterface
public interface ICertificateAliasNameGenerator {
    String generateName(Certificate cert);
}
