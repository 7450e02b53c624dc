/*
 * Checked certificate exception that carries an error kind and the certificate at fault alongside
 * its message. The kind is an opaque Object. The two constants here are String values, so
 * constructors taking only a kind reuse its text as the message.
 */
package de.galrivio.sopas.one.trustmanager.api;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateValidationException extends CertificateException {

    private static final long serialVersionUID = 8114722923599654548L;

    public static final Object NO_TRUST_ANCHOR = "No trusted certificate found";
    public static final Object UNTRUSTED_CERT = "Untrusted certificate";

    private Object m_type;
    private X509Certificate m_cert;

    /**
     * Leaves kind and certificate null, so both getters return null for exceptions built this way.
     */
    public CertificateValidationException(String msg) {
        super(msg);
    }

    public CertificateValidationException(String msg, Throwable cause) {
        super(msg);
        initCause(cause);
    }

    public CertificateValidationException(Object type) {
        this(type, null);
    }

    /**
     * The kind must be a String or null because it is cast to become the message; UNTRUSTED_CERT,
     * for example, yields the message "Untrusted certificate".
     */
    public CertificateValidationException(Object type, X509Certificate cert) {
        super((String) type);
        m_type = type;
        m_cert = cert;
    }

    public CertificateValidationException(Object type, X509Certificate cert, Throwable cause) {
        this(type, cert);
        initCause(cause);
    }

    /**
     * Use this form when the message should differ from the kind or the kind is not a String; no
     * cast happens here.
     */
    public CertificateValidationException(String msg, Object type, X509Certificate cert) {
        super(msg);
        m_type = type;
        m_cert = cert;
    }

    public CertificateValidationException(String msg, Object type, X509Certificate cert, Throwable cause) {
        this(msg, type, cert);
        initCause(cause);
    }

    public Object getErrorType() {
        return m_type;
    }

    public X509Certificate getErrorCertificate() {
        return m_cert;
    }
}
