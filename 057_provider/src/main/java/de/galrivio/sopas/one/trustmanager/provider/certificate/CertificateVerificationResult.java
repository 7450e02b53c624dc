package de.galrivio.sopas.one.trustmanager.provider.certificate;

import de.galrivio.sopas.one.trustmanager.api.certificate.CertificateStates;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateVerificationResult;

import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * Default implementation for {@link ICertificateVerificationResult}.
 */
public class CertificateVerificationResult implements ICertificateVerificationResult {

	/** The state of the certificate. */
	private final Object m_state;

	/**
	 * Constructor.
	 *
	 * @param state - the state of the certificate.
	 */
	private CertificateVerificationResult(Object state) {

		// The constructor is private, so the state is always TRUSTED, UNTRUSTED or REJECTED, set
		// through the three factory methods below.
		m_state = Objects.requireNonNull(state, "state must not be null");
	}

	/*
	// - Implementation of ICertificateVerificationResult --------------------------------
	*/

	/**
	 * Check if the Certificate is trusted.
	 *
	 * @return {@code true} if the Certificate is trusted; {@code false} otherwise.
	 */
	@Override
	public boolean isTrusted() {
		// For an untrusted result both isTrusted and isRejected return false; getCertificateState
		// tells that case apart.
		return CertificateStates.TRUSTED.equals(m_state);
	}

	/**
	 * Check if the Certificate is rejected.
	 *
	 * @return {@code true} if the Certificate is rejected; {@code false} otherwise.
	 */
	@Override
	public boolean isRejected() {
		return CertificateStates.REJECTED.equals(m_state);
	}

	/**
	 * Get the state of the chain verified.
	 *
	 * @return the state of the certificate.
	 */
	public Object getCertificateState() {
		// Returns the same CertificateStates constant that was passed in by the factory method.
		return m_state;
	}

	/*
	// - Semi-Getters/Setters or constructor ---------------------------------------------
	*/

	/**
	 * Create a new CertificateVerificationResult setting it to 'trusted'.
	 *
	 * @return the new CertificateVerificationResult instance.
	 */
	public static ICertificateVerificationResult newTrustedCertificateChain() {
		return new CertificateVerificationResult(CertificateStates.TRUSTED);
	}

	/**
	 * Create a new CertificateVerificationResult setting it to 'untrusted'.
	 *
	 * @return the new CertificateVerificationResult instance.
	 */
	public static ICertificateVerificationResult newUntrustedCertificateChain() {
		return new CertificateVerificationResult(CertificateStates.UNTRUSTED);
	}

	/**
	 * Create a new CertificateVerificationResult setting it to 'rejected'.
	 *
	 * @return the new CertificateVerificationResult instance.
	 */
	public static ICertificateVerificationResult newRejectedCertificate(X509Certificate cert) {
		return new CertificateVerificationResult(CertificateStates.REJECTED);
	}
}
