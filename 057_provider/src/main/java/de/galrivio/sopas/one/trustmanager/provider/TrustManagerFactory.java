package de.galrivio.sopas.one.trustmanager.provider;

import de.galrivio.sopas.one.trustmanager.api.ITrustManagerFactory;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateChainCallback;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.X509TrustManager;

/**
 * Factory for trustmanager.
 * Trustmanager are used to verify certificate chains.
 *
 * Use TrustManagerFactory to create the trustmanager of your choice.
 */
public class TrustManagerFactory implements ITrustManagerFactory {

    /**
     * Create a default trustmanager.
     * The default trust maanager trusts the default root certificates.
     * @return new trustmanager
     * @throws GeneralSecurityException
     */
    public X509TrustManager newTrustManager() throws GeneralSecurityException {
        final javax.net.ssl.TrustManagerFactory l_trustManagerFactory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the JSSE factory fall back to the JRE's default trust store.
        l_trustManagerFactory.init((KeyStore) null);

        // Only the first manager returned is used. The cast throws ClassCastException if it is not
        // an X509TrustManager.
        return (X509TrustManager) l_trustManagerFactory.getTrustManagers()[0];
    }

    /**
     * Create a trustmanager which trusts the certificates stored in the OS certificate store
     * @return Trustmanager which trusts the certificates in the OS certificate store
     * @throws Exception
     */
    public X509TrustManager newOsTrustManager() throws Exception {
        // The empty default avoids a NullPointerException when the property is missing, so that
        // case reaches the unsupported branch.
        final String l_osName = System.getProperty("os.name", "");
        if(l_osName.startsWith("Windows")) {

            // Needs the SunMSCAPI provider; without it this throws NoSuchProviderException. A
            // KeyStore must be loaded before use, and load(null, null) reads the Windows root
            // store without a file or password.
            final KeyStore windowsKeyStore = KeyStore.getInstance("Windows-ROOT", "SunMSCAPI");
            windowsKeyStore.load(null, null);

            final javax.net.ssl.TrustManagerFactory l_sslTrustManagerFactory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            l_sslTrustManagerFactory.init(windowsKeyStore);

            return ((X509TrustManager) l_sslTrustManagerFactory.getTrustManagers()[0]);
        } else {
            // Every non-Windows OS fails here instead of returning a manager.
            throw new UnsupportedOperationException(new StringBuilder("OS ").append(l_osName).append(" not supported").toString());
        }
    }

    /**
     * Create a new trustmanager.
     * The trustmanager trusts the certificates in the passed certificate manager.
     * @param certificateManager source of all the root CAs
     * @return new trustmanager
     */
    public X509TrustManager newTrustManager(final ICertificateManager certificateManager) {
        // Without a callback, any chain the certificate manager does not trust fails with
        // NO_TRUST_ANCHOR.
        return newTrustManager(certificateManager, null);
    }

    /**
     * Create a new trustmanager.
     * The trustmanager trusts the certificates in the passed certificate manager.
     * If the certificate could not be verfied with the trustmanager the IUntrustedCertificateChainCallback will be called
     * to get a IUntrustedCertificateHandler to handle untrusted certificates.
     * @param certificateManager source of all the root CAs
     * @param handler IUntrustedCertificateChainCallback if certificate is untrusted
     * @return new trustmanager
     */
    public X509TrustManager newTrustManager(final ICertificateManager certificateManager, final IUntrustedCertificateChainCallback handler) {
        return new UserTrustManager(certificateManager, handler);
    }

    /**
     * Create a new composite trustmanager consisting of multiple trustmanager.
     * @param trustManagers TrustManagers in the order they should be used
     * @return new composite TrustManager consisting of all provided trustmanagers in the order provided
     */
    public X509TrustManager newTrustManager(final X509TrustManager... trustManagers) {
        return new CompositeTrustManager(trustManagers);
    }
}
