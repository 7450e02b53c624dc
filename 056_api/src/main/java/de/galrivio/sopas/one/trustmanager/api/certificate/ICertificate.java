/*
 * Read-only view of one stored certificate: its alias, descriptive fields already rendered as
 * strings, its state object and the underlying certificate.
 */
package de.galrivio.sopas.one.trustmanager.api.certificate;

import java.security.cert.Certificate;

public interface ICertificate {
    String getAlias();
    String getSubject();
    String getIssuer();
    String getNotBefore();
    String getNotAfter();
    String getSerialNumber();
    String getSigAlgName();
    Object getState();
    Certificate getCertificate();
}
