package de.galrivio.sopas.one.trustmanager.provider;

import de.galrivio.sopas.one.trustmanager.api.CertificateValidationException;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateChainCallback;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateHandler;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateHandlerFactory;
import de.galrivio.sopas.one.trustmanager.api.certificate.CertificateStates;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateVerificationResult;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.net.ssl.X509TrustManager;

/**
 * TrustManager which takes care of certificates which cannot be verified by the keystore.
 * The problem with the default TrustManager is that it takes certificates from the keystore and this is not always a possible scenario.
 * With a lot of devices in the local network (e.g. Scanners) the certificate must be only trusted on the server which requests the connection.
 * To handle this, the use of the default keystore is not possible.
 *
 * This TrustManager requires a {@link ICertificateManager} to verify certificates. The certificate management can be done by the user.
 * To further interact with the user (e.g. if the certificate cannot be verified and the user needs to make a decision what to do with the certificate like in a browser) this
 * TrustManager requires an {@link IUntrustedCertificateChainCallback}.
 */
public class UserTrustManager implements X509TrustManager, IUntrustedCertificateHandlerFactory {
    private static final Logger LOG = Logger.getLogger(UserTrustManager.class.getName());

    private final ICertificateManager m_certificateManager;
    /**
     * May be null; null means untrusted chains are never passed on for a decision.
     */
    private IUntrustedCertificateChainCallback m_untrustedCertificateChainCallback;

    /**
     * Create a new TrustManager.
     * The TrustManager can only verify the certificate chains in the certificate manager. If a certificate chain could not be verified a CertificateException is thrown.
     * @param certificateManager Manager which stores all trusted certificate / Root CAs. The certificates must be kept up-to-date by the user.
     */
    public UserTrustManager(final ICertificateManager certificateManager) {
        this(certificateManager, null);
    }

    /**
     * Create a new TrustManager.
     * The TrustManager can only verify the certificate chains in the certificate manager. If a certificate chain could not be verified a CertificateException is thrown or
     * if ahead any user interaction is necessary to get a {@link IUntrustedCertificateHandler} which handles the certificates correctly and in accordance to the user interaction.
     * @param certificateManager Manager which stores all trusted certificate / Root CAs. The certificates must be kept up-to-date by the user.
     * @param untrustedCertificateCallback Callback which provides a {@link IUntrustedCertificateHandler} if the {@link UserTrustManager} cannot verify the certifificate
     */
    public UserTrustManager(final ICertificateManager certificateManager, final IUntrustedCertificateChainCallback untrustedCertificateCallback) {
        m_certificateManager = Objects.requireNonNull(certificateManager, "certificateManager must not be null"); // get the certificate manager storing all the certificates
        m_untrustedCertificateChainCallback = untrustedCertificateCallback;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // Besides validating input, this guarantees chain[0] exists for every exception thrown
        // below.
        if(chain == null || chain.length == 0 || authType == null || authType.isEmpty()) {
            throw new IllegalArgumentException(new StringBuilder("Chain and authtype must neither be null nor empty. Chain length is ").append((chain == null ? "null" : chain.length)).append(" and authType is ").append(authType).toString());
        }
        // Trustmanager must verify the certificate against an internal list (the certificate manager)
        // If the certificate is verified everything fine
        // If not with a web browser the user has to decide how to behave in this exceptional case.
        //  - add the certificate to the list of trusted certificates
        //  - add the certificate to the list of rejected certificates
        //  - cancel trust verification -> in this case the server can close the socket e.g. not exchange any user / password

        final ICertificateVerificationResult l_chain = m_certificateManager.verifyCertificateChain(chain, authType); // verify the certificate chain with the certificate manager
        // Rejection is checked before trust, so a result that is both rejected and trusted still
        // fails.
        if(l_chain.isRejected()) {
            throw new CertificateValidationException(CertificateValidationException.UNTRUSTED_CERT, chain[0]); // error which marks the certificate authority as rejected
        }
        if(!l_chain.isTrusted()) {
            if(this.m_untrustedCertificateChainCallback == null) { // no callback -> cannot handle the untrusted certificate chain
                throw new CertificateValidationException(CertificateValidationException.NO_TRUST_ANCHOR, chain[0]); // error which marks the certificate as unknown
            } try {
                // The callback gets this instance as a factory for the handlers below. A null
                // handler is turned into a GeneralSecurityException so it fails the same way as a
                // handler error. If handle() returns normally, the chain is accepted even though
                // the certificate manager did not trust it.
                final IUntrustedCertificateHandler l_certHandler = Optional.ofNullable(m_untrustedCertificateChainCallback.untrustedCertificateChain(chain, this)).orElseThrow(() -> {return new GeneralSecurityException("No handler for untrusted certificate chain.");});
                // this must be wrapped in a try catch block to handle the error in every case
                // do not let that certificate handler throw any error
                l_certHandler.handle(chain);
            } catch (final GeneralSecurityException e) {
                // CertificateException extends GeneralSecurityException, so exceptions thrown by
                // the handlers below are caught here. Unchecked exceptions are not caught and
                // propagate as they are.
                LOG.log(Level.FINE, new StringBuilder("Exception while handling untrusted certificate: ").append(e.getMessage()).toString());
                LOG.log(Level.FINEST, "Exception while handling untrusted certificate.", e);
                throw new CertificateValidationException(e.getMessage(), CertificateValidationException.NO_TRUST_ANCHOR, chain[0]);
            }
        }
    }

    /**
     * Only entries that hold an X509Certificate and are in the TRUSTED state are returned.
     * Rejected or other states are left out.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // the certificate manager stores all the certificates (X509) which should be trusted
        // So all certificates from the certificate manager which have the state trusted should be returned
        return m_certificateManager.getCertificatesUnmodifiable()
                .stream()
                .filter(c -> (c.getCertificate() instanceof X509Certificate))
                .filter(c -> CertificateStates.TRUSTED.equals(c.getState()))
                .map(c -> (X509Certificate)c.getCertificate())
                .collect(Collectors.toList())
                .toArray(new X509Certificate[]{});
    }

    /**
     * Creates a certificate handler which do rejects the provided certificate.
     * @param cert - certificate to be rejected
     * @return {@link IUntrustedCertificateHandler} which rejects the chain
     */
    public IUntrustedCertificateHandler newTrustNotHandler(final X509Certificate cert) {
        // The null check runs when the handler is created, not when it handles a chain.
        Objects.requireNonNull(cert, "cert must not be null");
        return chain ->  {
            // if the certificate could not be verified by any handler:
            // do not accept the certificate -> disconnect the connection
            m_certificateManager.addRejectedCertificate(cert, null);
            // The throw always follows the recording, so the current chain fails even after the
            // certificate is stored as rejected.
            throw new CertificateException("Do not trust handler.");
        };
    }

    /**
     * Creates a certificate handler which does always trust the certificate.
     * @param cert - certificate to be trusted
     * @return {@link IUntrustedCertificateHandler} which trust the chain
     */
    public IUntrustedCertificateHandler newTrustAlwaysHandler(final X509Certificate cert) {
        Objects.requireNonNull(cert, "cert must not be null");
        return chain ->  {
            // The certificate must equal one member of the presented chain. Otherwise nothing is
            // stored and the chain fails.
            if(Arrays.stream(chain).noneMatch(c -> c.equals(cert))) {
                throw new CertificateException("Unable to trust certificate. Certificate must be part of the certificate chain.");
            } else {
                // Storing the certificate and returning normally makes checkServerTrusted accept
                // this chain.
                this.m_certificateManager.addTrustedCertificate(cert);
            }
        };
    }

    /**
     * Handlers that nothing not changes certificate state.
     *
     * @return {@link IUntrustedCertificateHandler}
     */
    public IUntrustedCertificateHandler newNoOpHandler() {
        return chain -> {
            // Always throws, so the chain fails without any change to the stored certificates.
            throw new CertificateException("No operation handler.");
        };
    }
}
