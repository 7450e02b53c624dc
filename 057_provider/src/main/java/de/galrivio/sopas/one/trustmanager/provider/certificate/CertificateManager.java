package de.galrivio.sopas.one.trustmanager.provider.certificate;

import static java.nio.file.Files.isDirectory;
import static java.nio.file.Files.notExists;
import static java.util.Objects.requireNonNull;

import de.galrivio.sopas.one.trustmanager.api.certificate.CertificateStates;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificate;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateAliasNameGenerator;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateVerificationResult;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Default implementation for {@link ICertificateManager}.
 */
class CertificateManager implements ICertificateManager {

	/** The logger for this class. */
	private static final Logger LOG = Logger.getLogger(CertificateManager.class.getName());

	/** The default prefix for Certificate-Aliases. */
	private static final String ALIAS_PREFIX = "cert_";

	/** The lock used to guard access. */
	private final Lock m_lock = new ReentrantLock();

	/** The path to the file containing trusted certificates. */
	private final Path m_trustedKeyStoreFile;

	/** The path to the file containing rejected certificates. */
	private final Path m_rejectedKeyStoreFile;

	/** The password used to access the file/persistent keystore. */
	private final char[] m_keyStorePass;

	/** The keystore containing trusted certificates. */
	private final KeyStore m_trustedKeyStore;

	/** The keystore containing rejected certificates. */
	private final KeyStore m_rejectedKeyStore;

	/** TrustManager for Server Authentication handling. */
	private X509TrustManager m_trustManager;

	/** Naming strategy for Certificates without user-defined names. */
	private ICertificateAliasNameGenerator m_aliasNameGenerator;

	/**
	 * Constructor.
	 *
	 * @param keyStoreFile            - the storage for trusted Certificates.
	 * @param trustedKeyStore         - the KeyStore containing all trusted Certificates.
	 * @param keyStoreRejectedFile    - the storage for rejected Certificates.
	 * @param rejectedKeyStore        - the KeyStore containing all rejected Certificates.
	 * @param keyStorePass            - the password used to access the file/persistent keystore.
	 * @throws NullPointerException     if keyStoreFile is null.
	 * @throws IllegalArgumentException if keyStoreFile does not exist or does not point to a file.
	 * @throws NullPointerException     if trustedKeyStore is null.
	 * @throws NullPointerException     if keyStoreRejectedFile is null.
	 * @throws IllegalArgumentException if keyStoreRejectedFile does not exist or does not point to a file.
	 * @throws NullPointerException     if rejectedKeyStore is null.
	 */
	CertificateManager(Path keyStoreFile, KeyStore trustedKeyStore,
					   Path keyStoreRejectedFile, KeyStore rejectedKeyStore,
					   char[] keyStorePass) {

		// Both store files must already exist as regular files; CertificateManagerFactory creates
		// them before it calls this constructor.
		m_trustedKeyStoreFile = requireNonNull(keyStoreFile, "keyStoreFile must not be null");

		if (notExists(m_trustedKeyStoreFile) || isDirectory(m_trustedKeyStoreFile)) {
			throw new IllegalArgumentException(keyStoreFile.toString() + " must be an existing file.");
		}

		m_trustedKeyStore = requireNonNull(trustedKeyStore, "trustedKeyStore must not be null");

		m_rejectedKeyStoreFile = requireNonNull(keyStoreRejectedFile, "keyStoreRejectedFile must not be null");

		if (notExists(m_rejectedKeyStoreFile) || isDirectory(m_rejectedKeyStoreFile)) {
			throw new IllegalArgumentException(keyStoreRejectedFile.toString() + " must be an existing file.");
		}

		m_rejectedKeyStore = requireNonNull(rejectedKeyStore, "rejectedKeyStore must not be null");

		// The password is copied, so later changes to the caller's array do not reach this
		// manager. Null or empty becomes an empty array, which is also what persistKeyStore writes
		// with.
		if (keyStorePass != null && keyStorePass.length > 0) {

			m_keyStorePass = new char[keyStorePass.length];
			System.arraycopy(keyStorePass, 0, m_keyStorePass, 0, keyStorePass.length);
		}
		else {
			m_keyStorePass = new char[0];
		}

		// initially update the trust manager
		updateTrustManager();

		// This is the default naming; setAliasNameGenerator falls back to the same method when
		// given null.
		m_aliasNameGenerator = this::createAlias;
	}

	/*
	// - Not Getters/Setters or constructor ----------------------------------------------
	*/

	/**
	 * Force init / update on trust manager.
	 */
	private void updateTrustManager() {

		// The lock is a ReentrantLock, so callers that already hold it, such as
		// addTrustedCertificate, can call this method without deadlocking.
		m_lock.lock();
		try {
			// Only the trusted keystore feeds the factory, so the resulting trust manager knows
			// just the certificates imported here and not the runtime's default ones.
			final TrustManagerFactory l_factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			l_factory.init(m_trustedKeyStore);
			// The first trust manager returned is taken as the X.509 one.
			m_trustManager = (X509TrustManager) l_factory.getTrustManagers()[0];
		}
		catch (GeneralSecurityException e) {

			// On failure the previous trust manager stays in place. If this fails in the
			// constructor the field stays null, and verifyCertificateChain then reports every
			// chain that is not rejected as untrusted.
			LOG.log(Level.SEVERE, "Failed to update trust manager: " + e.getMessage());
			LOG.log(Level.FINE, "Failed to update trust manager.", e);
		}
		finally {
			m_lock.unlock();
		}
	}

	/*
	// - Implementation of ICertificateManager -------------------------------------------
	*/

	/**
	 * Add the given {@code cert} to the store of trusted certificates and return
	 * the certificate heading it.
	 *
	 * @param cert - the {@link X509Certificate} to import into the store of trusted certificates.
	 * @return the {@link ICertificate} heading the added certificate.
	 * @throws NullPointerException if {@code cert} is {@code null}.
	 */
	@Override
	public ICertificate addTrustedCertificate(X509Certificate cert) {

		requireNonNull(cert, "cert must not be null");

		return addTrustedCertificate(cert, null);
	}

	/**
	 * Add the given {@code cert} to the store of trusted certificates and return
	 * the certificate heading it.
	 *
	 * @param cert  - the {@link X509Certificate} to import into the store of trusted certificates.
	 * @param alias - a name assigned to the certificate.
	 * @return the {@link ICertificate} heading the added certificate.
	 * @throws NullPointerException if {@code cert} is {@code null}.
	 */
	public ICertificate addTrustedCertificate(X509Certificate cert, String alias) {

		requireNonNull(cert, "cert must not be null");

		// The certificate is stored and written to disk before the trust manager is rebuilt, so
		// the rebuilt manager sees the new entry.
		final ICertificate l_certificate = importCertificate(cert, alias, CertificateStates.TRUSTED,
															 m_trustedKeyStore, m_trustedKeyStoreFile, m_keyStorePass);

		m_lock.lock();
		try {
			updateTrustManager();
		}
		finally {
			m_lock.unlock();
		}
		return l_certificate;
	}

	/**
	 * Add the given {@code cert} to the store of rejected certificates and return
	 * the certificate heading it.
	 *
	 * @param cert - the {@link X509Certificate} to import into the store of rejected certificates.
	 * @return the {@link ICertificate} heading the added certificate.
	 * @throws NullPointerException if {@code cert} is {@code null}.
	 */
	public ICertificate addRejectedCertificate(X509Certificate cert) {

		requireNonNull(cert, "cert must not be null");

		return addRejectedCertificate(cert, null);
	}

	/**
	 * Add the given {@code cert} to the store of rejected certificates and return
	 * the certificate heading it.
	 *
	 * @param cert  - the {@link X509Certificate} to import into the store of rejected certificates.
	 * @param alias - a name assigned to the certificate.
	 * @return the {@link ICertificate} heading the added certificate.
	 * @throws NullPointerException if {@code cert} is {@code null}.
	 */
	@Override
	public ICertificate addRejectedCertificate(X509Certificate cert, String alias) {

		requireNonNull(cert, "cert must not be null");

		// Rejected certificates never feed the trust manager, so no rebuild is needed here.
		return importCertificate(cert, alias, CertificateStates.REJECTED,
								 m_rejectedKeyStore, m_rejectedKeyStoreFile, m_keyStorePass);
	}

	/**
	 * Remove the given Certificate.
	 *
	 * @param cert - the certificate to remove.
	 * @return {@code true} if the Certificate was removed, {@code false} otherwise.
	 * @throws NullPointerException if {@code cert} is {@code null}.
	 */
	public boolean removeCertificate(ICertificate cert) {

		requireNonNull(cert, "cert must not be null");

		return removeCertificate(cert.getAlias(), cert.getState());
	}

	/**
	 * Remove the Cert with the given {@code alias} from the certificate storage indicated by the given {@code state}.
	 *
	 * @param alias - the alias of the certificate to remove.
	 * @param state - the state of the certificate to remove.
	 * @return {@code true} if the Certificate was removed, {@code false} otherwise.
	 */
	public boolean removeCertificate(String alias, Object state) {

		// A blank alias or a missing state returns false instead of throwing.
		if (alias == null || alias.trim().isEmpty() || state == null) {
			return false;
		}

		// Any state other than TRUSTED selects the rejected store, including UNTRUSTED.
		final KeyStore l_keystore = CertificateStates.TRUSTED.equals(state) ? m_trustedKeyStore : m_rejectedKeyStore;
		final Path l_keyStoreFile = CertificateStates.TRUSTED.equals(state) ? m_trustedKeyStoreFile : m_rejectedKeyStoreFile;
		final boolean l_result = deleteCertificate(alias, l_keystore, l_keyStoreFile, m_keyStorePass);

		// The trust manager is rebuilt only when an entry actually left the trusted store.
		if (l_result && CertificateStates.TRUSTED.equals(state)) {

			m_lock.lock();
			try {
				updateTrustManager();
			}
			finally {
				m_lock.unlock();
			}
		}
		return l_result;
	}

	/**
	 * Get a copy of the list of imported / known {@link ICertificate}s.
	 *
	 * @return an unmodifiable list of Certificates; never {@code null}.
	 */
	@Override
	public List<ICertificate> getCertificatesUnmodifiable() {

		// Trusted entries come first, then rejected ones. A store whose aliases cannot be read
		// adds nothing.
		final List<ICertificate> l_certificates = new ArrayList<>();

		collectCertificates(m_trustedKeyStore, CertificateStates.TRUSTED, l_certificates::add);
		collectCertificates(m_rejectedKeyStore, CertificateStates.REJECTED, l_certificates::add);
		return Collections.unmodifiableList(l_certificates);
	}

	/**
	 * Import the given {@code cert} into the given {@code keystore} and assign the given {@code alias} to it.
	 *
	 * @param cert         - the {@link X509Certificate} to add.
	 * @param alias        - the {@link String} value to assign to the certificate.
	 * @param state        - the state of the certificate (one of {@link CertificateStates#TRUSTED} or {@link CertificateStates#REJECTED}).
	 * @param keyStore     - the {@link KeyStore} instance used to store the certificate.
	 * @param keyStoreFile - the physical storage implementing the keystore.
	 * @param keyStorePass - password to access the persistent keystore.
	 * @return the {@link ICertificate} heading the added certificate.
	 * @throws NullPointerException if {@code cert} is {@code null}.
	 * @throws NullPointerException if {@code state} is {@code null}.
	 * @throws NullPointerException if {@code keyStore} is {@code null}.
	 */
	private ICertificate importCertificate(X509Certificate cert, String alias, Object state,
										   KeyStore keyStore, Path keyStoreFile,
										   char[] keyStorePass) {

		requireNonNull(cert, "cert must not be null");
		requireNonNull(state, "state must not be null");
		requireNonNull(keyStore, "keyStore must not be null");

		// A null or blank alias falls back to the generator. A generator that returns null or
		// blank makes the checks below throw.
		String l_alias = alias != null && !alias.trim().isEmpty() ? alias : m_aliasNameGenerator.generateName(cert);

		requireNonNull(l_alias, "alias must not be null");

		if (l_alias.trim().isEmpty()) {
			throw new IllegalArgumentException("Alias must not be empty!");
		}

		// An existing alias is never overwritten; a clashing name gets a numeric suffix, see
		// ensureUniqueness.
		l_alias = ensureAliasIsUnique(l_alias, keyStore);

		m_lock.lock();
		try {
			LOG.log(Level.FINEST, "Adding certificate to user storage: " + l_alias + " (" + cert.getSubjectDN().getName() + ")");
			// setCertificateEntry changes only the in-memory store; persistKeyStore then rewrites
			// the whole file.
			keyStore.setCertificateEntry(l_alias, cert);
			persistKeyStore(keyStore, keyStoreFile, keyStorePass);
		}
		catch (final KeyStoreException e) {
			LOG.log(Level.SEVERE, "Failed to add certificate to keystore: " + e.getMessage());
			LOG.log(Level.FINE, "Failed to add certificate to keystore", e);
		}
		finally {
			m_lock.unlock();
		}

		return new Certificate(l_alias, cert, state);
	}

	/**
	 * Delete the certficate identified by {@code alias} from the given {@code keyStore}.
	 *
	 * @param alias        - the name assigned to the certificate to delete.
	 * @param keyStore     - the {@link KeyStore} instance containing the certificate.
	 * @param keyStoreFile - the physical storage implementing the keystore.
	 * @param keyStorePass - password to access the persistent keystore.
	 * @return {@code true} if the entry was deleted, {@code false} otherwise.
	 * @throws NullPointerException if keyStore is {@code null}.
	 * @throws NullPointerException if keyStoreFile is {@code null}.
	 */
	private boolean deleteCertificate(String alias, KeyStore keyStore, Path keyStoreFile, char[] keyStorePass) {

		requireNonNull(keyStore, "keyStore must not be null");
		requireNonNull(keyStoreFile, "keyStoreFile must not be null");

		// Null, blank or unknown aliases and keystore errors all give false. True is returned once
		// the entry is deleted in memory, because persistKeyStore only logs its own errors.
		if (alias != null && !alias.trim().isEmpty()) {

			m_lock.lock();
			try {
				if (keyStore.containsAlias(alias)) {
					keyStore.deleteEntry(alias);
					persistKeyStore(keyStore, keyStoreFile, keyStorePass);
					return true;
				}
				else {
					LOG.log(Level.INFO, "No entry found for alias " + alias + ". Ignore instruction.");
				}
			}
			catch (final KeyStoreException e) {
				LOG.log(Level.SEVERE, "Failed to delete entry for alias " + alias + ": " + e.getMessage());
				LOG.log(Level.FINE, "Failed to delete entry.", e);
			}
			finally {
				m_lock.unlock();
			}
		}
		return false;
	}

	/**
	 * Iterates over the given {@code keyStore} and invokes {@code consumer} for each retrieved certificate.
	 *
	 * @param keyStore - the {@link KeyStore} to iterate over.
	 * @param state    - the state indicating the type of certificates in the key storage accessible via {@code keyStore}.
	 * @param consumer - the {@link Consumer} to invoke for each retrieved certificate.
	 */
	private void collectCertificates(KeyStore keyStore, Object state, Consumer<ICertificate> consumer) {

		try {
			// Aliases are read from the in-memory store, not from the file.
			final Enumeration<String> l_aliases = keyStore.aliases();

			while (l_aliases.hasMoreElements()) {

				final String l_alias = l_aliases.nextElement();

				try {
					final java.security.cert.Certificate l_certificate = keyStore.getCertificate(l_alias);

					// Entries that are not X.509 certificates are skipped, and so are entries for
					// which getCertificate returns null.
					if (l_certificate instanceof X509Certificate) {

						consumer.accept(new Certificate(l_alias, (X509Certificate) l_certificate, state));
					}
				}
				catch (final KeyStoreException e) {

					LOG.log(Level.WARNING, "Failed to get certificate for alias " + l_alias + ": " + e.getMessage() + ". Skipping entry.");
					LOG.log(Level.FINER, "Failed to get certificate.", e);
				}
			}
		}
		catch (final KeyStoreException e) {

			LOG.log(Level.SEVERE, "Failed to get aliases for keyStore: " + e.getMessage() + ". Returning empty list.");
			LOG.log(Level.FINE, "Failed to get aliases for keyStore.", e);
		}
	}

	/**
	 * Validate the given certificate chain.
	 * <p>
	 * This method will:
	 * <ol>
	 * <li>check if the passed in {@code chain} contains one certificate imported into the store of rejected certificates</li>
	 * <li>verify the given chain with the {@link javax.net.ssl.TrustManager} instance</li>
	 * </ol>
	 *
	 * @param chain    an array of {@link X509Certificate}s; must not be {@code null} - or {@code empty}
	 * @param authType the authentication type based on the client certificate.
	 *                 It must match an {@code algorithm} name as required by {@link javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], String)}.
	 * @return the {@link ICertificateVerificationResult} result of the verification process.
	 * @throws IllegalArgumentException if the length of {@code chain} array is {@code 0} or {@code null} or if {@code authType} is {@code null} / {@code empty}
	 */
	@Override
	public ICertificateVerificationResult verifyCertificateChain(X509Certificate[] chain, String authType) {

		// authType is checked only for null or empty; its value is handed unchanged to
		// checkServerTrusted.
		if (chain == null || chain.length <= 0 || authType == null || authType.isEmpty()) {
			throw new IllegalArgumentException("Chain and authtype must neither be null nor empty. Chain length is "
											   + (chain == null ? "null" : chain.length) + " and authType is " + authType);
		}

		// The rejected store is checked first. A chain containing any rejected certificate is
		// therefore reported as rejected even if the trust manager would accept it. The match is
		// made on the certificate itself, not on its alias.
		for (final X509Certificate l_certificate : chain) {

			try {
				if (m_rejectedKeyStore.getCertificateAlias(l_certificate) != null) {
					return CertificateVerificationResult.newRejectedCertificate(l_certificate);
				}
			}
			catch (final KeyStoreException e) {

				// A lookup error for one certificate is logged, and the loop goes on with the next
				// one.
				LOG.log(Level.SEVERE, "Failed to get alias for certificate. Is KeyStore initialized properly? " + e.getMessage());
				LOG.log(Level.FINE, "Failed to get alias for certificate.", e);
			}
		}

		// With no accepted issuers, as with an empty trusted store, the trust manager is not asked
		// at all and the chain ends up untrusted.
		if (m_trustManager != null && m_trustManager.getAcceptedIssuers().length > 0) {

			try {
				m_trustManager.checkServerTrusted(chain, authType);
				return CertificateVerificationResult.newTrustedCertificateChain();
			}
			catch (final GeneralSecurityException e) {
				// A failed check is the normal outcome for unknown chains, so it is logged only at
				// FINE.
				LOG.log(Level.FINE, "Failed to verify chain with trust manager: " + e.getMessage());
				LOG.log(Level.FINEST, "Failed to verify chain with trust manager.", e);
			}
		}
		// neither rejected nor verified by the trust manager
		return CertificateVerificationResult.newUntrustedCertificateChain();
	}

	/**
	 * Set the generator used to create / assign names
	 * to Certificates with no user-defined names.
	 * <p>
	 * If not set, default names are generated by {@link #createAlias(java.security.cert.Certificate)}.
	 *
	 * @param generator - the {@link ICertificateAliasNameGenerator} used to create names for the aliases of Certificates.
	 */
	public void setAliasNameGenerator(ICertificateAliasNameGenerator generator) {

		// Passing null restores the default createAlias naming.
		m_aliasNameGenerator = Optional.ofNullable(generator).orElse(this::createAlias);
	}

	/**
	 * Create a string to be used as alias-name for the given certificate.
	 * <p>
	 * Default implementation invokes {@code hashCode} of given {@code cert}.
	 *
	 * @param cert - the {@link java.security.cert.Certificate} to generate a name for.
	 * @return the generated alias-name; never {@code null}.
	 */
	private String createAlias(java.security.cert.Certificate cert) {
		// Example: a certificate whose hashCode is 12345 gets cert_12345, and a negative hash
		// gives a name such as cert_-42. Equal certificates get the same name, and
		// ensureAliasIsUnique then resolves the clash.
		return ALIAS_PREFIX + cert.hashCode();
	}

	/**
	 * Make the given {@code alias} unique in context of the given {@code keyStore}.
	 * <p>
	 * If a Certificate is known in the KeyStore by the given alias-name the value of uniqueAlias has to
	 * be changed until it is not known yet.
	 */
	private String ensureAliasIsUnique(String alias, KeyStore keyStore) {

		try {
			return ensureUniqueness(alias, new HashSet<>(Collections.list(keyStore.aliases())));
		}
		catch (KeyStoreException e) {
			// If the aliases cannot be read, the name is treated as unused and returned unchanged.
			LOG.log(Level.SEVERE, "Failed to get aliases from keystore: " + e.getMessage());
			LOG.log(Level.FINE, "Failed to get aliases from keystore.", e);
		}

		return ensureUniqueness(alias, Collections.emptySet());
	}

	/**
	 * Modify the given {@code name} so that it is not part of {@code namesInUse} and return the resulting string.
	 * <p>
	 * Return {@code name} unchanged if {@code namesInUse} is {@code null} or {@code empty}.
	 *
	 * @param name        - the {@link String} to modify.
	 * @param namesInUse  - {@link String} values already in use; might be {@code null} or {@code empty}.
	 * @return the modified value for {@code name} ensuring it is not included in {@code namesInUse}.
	 * @throws NullPointerException if name is {@code null}.
	 */
	private static String ensureUniqueness(String name, Set<String> namesInUse) {

		String l_name = requireNonNull(name, "name must not be null");

		final Set<String> l_namesInUse = Optional.ofNullable(namesInUse).orElse(Collections.emptySet());

		// There is nothing to avoid, so the name is returned as given.
		if (l_namesInUse.isEmpty()) {
			return name;
		}

		// Example: with cert_7 and cert_7_0 in use, cert_7 first becomes cert_7_0. The loop then
		// replaces the part after the last underscore to give cert_7_1. Suffixes start at 0 and
		// rise by one per clash.
		int i = 0;

		if (l_namesInUse.contains(l_name)) {
			l_name = new StringBuilder()
				.append(l_name)
				.append('_')
				.append(i++)
				.toString();
		}

		while (l_namesInUse.contains(l_name)) {

			// lastIndexOf finds the underscore appended above, so underscores inside the original
			// name are kept.
			l_name = new StringBuilder()
				.append(l_name.substring(0, l_name.lastIndexOf("_") + 1))
				.append(i++)
				.toString();
		}

		return l_name;
	}

	/**
	 * Persist the given {@code keyStore} into the given {@code keyStoreFile} by using the given {@code keyStorePass}.
	 *
	 * @param keyStore     - the {@link KeyStore} to persist.
	 * @param keyStoreFile - the physical storage implementing the keystore.
	 * @param keyStorePass - password to access the persistent keystore.
	 * @throws NullPointerException if keyStore is {@code null}.
	 * @throws NullPointerException if keyStoreFile is {@code null}.
	 */
	private void persistKeyStore(KeyStore keyStore, Path keyStoreFile, char[] keyStorePass) {

		requireNonNull(keyStore, "keyStore must not be null");
		requireNonNull(keyStoreFile, "keyStoreFile must not be null");

		// newOutputStream without options truncates an existing file, so every change rewrites the
		// whole store. Errors are only logged and are not reported to the caller.
		try (final OutputStream l_ostream = Files.newOutputStream(keyStoreFile)) {
			// A null password is written as an empty one, matching the constructor's handling.
			keyStore.store(l_ostream, Optional.ofNullable(keyStorePass).orElse(new char[0]));
		}
		catch (GeneralSecurityException | IOException e) {

			LOG.log(Level.SEVERE, "Failed to persist keystore: " + e.getMessage());
			LOG.log(Level.FINE, "Failed to persist keystore", e);
		}
	}
}
