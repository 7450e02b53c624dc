/*
 * Combines several X509 trust managers into one that accepts a server chain as soon as any of them
 * accepts it, trying them in the order given at construction. The member list is fixed when the
 * object is built and is walked under a lock during server checks. The accepted issuers are the
 * union of every member's issuers. Client checks are not supported.
 */
package de.galrivio.sopas.one.trustmanager.provider;

import de.galrivio.sopas.one.trustmanager.api.CertificateValidationException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.net.ssl.X509TrustManager;

/**
 * Collection of one or multiple trustmanagers.
 * The server is verified with the trustmanagers in the given oder.
 * If the certificate cannot be verified by one trustmanager, the next one will be called.
 */
class CompositeTrustManager implements X509TrustManager {
    private static final Logger LOG = Logger.getLogger(CompositeTrustManager.class.getName());

    private final List<X509TrustManager> m_trustManagers;

    private final Lock m_lock = new ReentrantLock();

    public CompositeTrustManager(final X509TrustManager... trustManagers) {
        // A null varargs array becomes an empty one. Copying into a new ArrayList means later
        // writes to the caller's array do not reach this list.
        m_trustManagers = new ArrayList<>(Arrays.asList(Optional.ofNullable(trustManagers).orElse(new X509TrustManager[]{})));
    }

    /**
     * The view is backed by the internal list and is read-only, not a snapshot copy.
     */
    public List<X509TrustManager> getTrustManagerUnmodifiable() {
        return Collections.unmodifiableList(m_trustManagers);
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // A null or empty chain or auth type is rejected before any member is asked. The message
        // shows the chain length, or "null" when the chain is missing.
        if(chain == null || chain.length == 0 || authType == null || authType.isEmpty()) {
            throw new IllegalArgumentException(new StringBuilder("Chain and authtype must neither be null nor empty. Chain length is ").append((chain == null ? "null" : chain.length)).append(" and authType is ").append(authType).toString());
        }
        if (!m_trustManagers.isEmpty() ) {
            // Server checks are serialized, so only one thread walks the members at a time.
            m_lock.lock();
            try {
                for (final X509TrustManager l_trustManager : m_trustManagers) {
                    try {
                        l_trustManager.checkServerTrusted(chain, authType);
                        // The first member that returns without throwing ends the check, and later
                        // members are not consulted.
                        return;
                    } catch (CertificateException e) {
                        // Only a CertificateException is caught, logged at FINEST, and passed over
                        // to the next member. Any other exception aborts the whole check.
                        LOG.log(Level.FINEST, "Certificate verification failed.", e);
                    }
                }
                LOG.log(Level.FINE, "Failed to verify certificate chain.");
                // This is reached only when every member threw. For example, if members A and B
                // both reject, the error reports UNTRUSTED_CERT for the chain's first certificate.
                throw new CertificateValidationException("Certificate chain validation failed", CertificateValidationException.UNTRUSTED_CERT, chain[0]); // error introduced since no trust manager verified the chain
            } finally {
                m_lock.unlock();
            }
        }
        // This is reached only with an empty member list, because the locked block either returns
        // or throws.
        throw new CertificateValidationException("No trust manager found", CertificateValidationException.NO_TRUST_ANCHOR, chain[0]); // there is no trust manager to verify the chain
    }

    /**
     * Collecting into a set drops certificates that are equal across members, so a root known to
     * two members appears once. The order of the resulting array is not defined.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // return trusted certificates from all trustmanagers
        return m_trustManagers
                .stream()
                .map(X509TrustManager::getAcceptedIssuers)
                .flatMap(Arrays::stream)
                .collect(Collectors.toSet())
                .toArray(new X509Certificate[]{});
    }
}
