/*
 * Holds an X509 certificate together with an alias and an opaque state object in final fields,
 * exposed through ICertificate. String renderings of common certificate fields are provided for
 * display. Each getter reads the wrapped certificate on demand.
 */
package de.galrivio.sopas.one.trustmanager.provider.certificate;

import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificate;

import java.security.cert.X509Certificate;
import java.util.Objects;

class Certificate implements ICertificate {
    private final String m_alias;
    private final X509Certificate m_certificate;
    private final Object m_state;

    /**
     * All three arguments are required. A null alias, certificate or state fails here with a
     * NullPointerException, so the getters can dereference without checks.
     */
    public Certificate(final String alias, final X509Certificate certificate, final Object state) {
        m_alias = Objects.requireNonNull(alias, "alias must not be null.");
        m_certificate = Objects.requireNonNull(certificate, "certificate must not be null.");
        m_state = Objects.requireNonNull(state, "state must not be null");
    }


    @Override
    public String getAlias() {
        return m_alias;
    }

    /**
     * Names use the X500Principal default RFC 2253 format.
     */
    public String getSubject() {
        return m_certificate.getSubjectX500Principal().getName();
    }

    public String getIssuer() {
        return m_certificate.getIssuerX500Principal().getName();
    }

    /**
     * Dates come from Date.toString, so they follow the JVM default time zone.
     */
    public String getNotBefore() {
        return m_certificate.getNotBefore().toString();
    }

    public String getNotAfter() {
        return m_certificate.getNotAfter().toString();
    }

    /**
     * BigInteger.toString renders the serial in decimal, not hex.
     */
    public String getSerialNumber() {
        return m_certificate.getSerialNumber().toString();
    }

    public String getSigAlgName() {
        return m_certificate.getSigAlgName();
    }

    @Override
    public Object getState() {
        return m_state;
    }

    @Override
    public X509Certificate getCertificate() {
        return m_certificate;
    }
}
