package de.galrivio.sopas.one.trustmanager.provider.certificate;

import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManagerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Objects;
import java.util.Optional;

/**
 * Default implementation for {@link ICertificateManagerFactory}.
 */
public class CertificateManagerFactory implements ICertificateManagerFactory {

	/** The name of the file containing trusted certificates. */
	private static final String TRUSTED_KEYSTORE_FILENAME = "cacerts";

	/** The name of the file containing rejected certificates. */
	private static final String REJECTED_KEYSTORE_FILENAME = "cacerts_rejected";

	/*
	// - Implementation of ICertificateManagerFactory ------------------------------------
	*/

	/**
	 * Create a new CertificateManager instance with its persistent keystores reside in the given
	 * {@code workingDirectory}. This factory method creates KeyStores using
	 * the {@link KeyStore#getDefaultType() default} implementation.
	 * <p>
	 * workingDirectory must point to an existing directory.
	 *
	 * @param workingDirectory the directory in which the persistent stores are placed
	 * @return the new {@link ICertificateManager} instance.
	 *
	 * @throws Exception If no provider supports a {@link java.security.KeyStoreSpi} implementation for the specified type.
	 * @throws NullPointerException     if {@code workingDirectory} is {@code null}.
	 * @throws IllegalArgumentException if {@code workingDirectory} does not point to a directory.
	 */
	public ICertificateManager newCertificateManager(Path workingDirectory) throws Exception {
		// A null password becomes an empty one in the overload below.
		return newCertificateManager(workingDirectory, null);
	}

	/**
	 * Create a new CertificateManager instance with its persistent keystores reside in the given
	 * {@code workingDirectory}. This factory method creates KeyStores using
	 * the {@link KeyStore#getDefaultType() default} implementation.
	 * <p>
	 * workingDirectory must point to an existing directory.
	 *
	 * @param workingDirectory the directory in which the persistent stores are placed
	 * @param keyStorePass the passphrase used to create/open and protect the keystores
	 * @return the new {@link ICertificateManager} instance.
	 *
	 * @throws Exception If no provider supports a {@link java.security.KeyStoreSpi} implementation for the specified type.
	 * @throws NullPointerException     if {@code workingDirectory} is {@code null}.
	 * @throws IllegalArgumentException if workingDirectory does not point to a directory.
	 */
	public ICertificateManager newCertificateManager(Path workingDirectory, char[] keyStorePass) throws Exception {

		Objects.requireNonNull(workingDirectory, "workingDirectory must not be null");

		// Only a directory that already exists is accepted.
		if (!Files.isDirectory(workingDirectory)) {
			throw new IllegalArgumentException(workingDirectory.toAbsolutePath().toString() + " is not a directory! Please pass in a directory.");
		}

		// Both keystores share this password, and it is also handed to CertificateManager for
		// later writes.
		final char[] l_keyStorePass = Optional.ofNullable(keyStorePass).orElse(new char[0]);

		workingDirectory.toFile().mkdirs();

		final String l_workingDirectoryPath = workingDirectory.toAbsolutePath().toString();

		/*
		 * Prepare file persistent KeyStore for storing explicitly trusted certificates
		 * and create a new CertificateManager instance.
		 */
		final Path l_trustedKeyStoreFile = Paths.get(l_workingDirectoryPath, TRUSTED_KEYSTORE_FILENAME);

		// This loads the store if the file exists, or else creates and writes an empty one. Either
		// way the file exists by the time CertificateManager checks for it.
		final KeyStore l_trustedKeyStore = newKeyStore(l_trustedKeyStoreFile, l_keyStorePass);

		/*
		 * Prepare file persistent KeyStore for storing explicitly rejected certificates.
		 */
		final Path l_keyStoreFileRejected = Paths.get(l_workingDirectoryPath, REJECTED_KEYSTORE_FILENAME);

		final KeyStore l_keyStoreRejected = newKeyStore(l_keyStoreFileRejected, l_keyStorePass);

		return new CertificateManager(l_trustedKeyStoreFile, l_trustedKeyStore,
									  l_keyStoreFileRejected, l_keyStoreRejected, l_keyStorePass);
	}

	/**
	 * Create a {@link KeyStore} binding the {@link KeyStore#getInstance(String) default type's} implementation using the given {@code keyStoreFile}.
	 *
	 * @param keyStoreFile - the path to the keystore file.
	 * @param keyStorePass - the password for the keystore.
	 * @return the new {@link KeyStore} instance.
	 * @throws Exception If no provider supports a {@link java.security.KeyStoreSpi} implementation for the specified type.
	 * @throws NullPointerException if {@code keyStoreFile} is {@code null}.
	 */
	private KeyStore newKeyStore(Path keyStoreFile, char[] keyStorePass) throws Exception {

		// The runtime's default keystore type is used, so both files follow that format.
		final KeyStore l_keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

		if (Files.exists(keyStoreFile)) {

			try (final InputStream l_istream = Files.newInputStream(keyStoreFile)) {
				// An existing file must open with the given password; KeyStore.load throws an
				// IOException for a wrong one.
				l_keyStore.load(l_istream, keyStorePass);
			}
		}
		else {

			// load with a null stream initialises an empty store, which is then written out so the
			// file exists on disk.
			l_keyStore.load(null, keyStorePass);

			// CREATE_NEW fails if the file appeared in the meantime, rather than overwriting it.
			try (final OutputStream l_ostream = Files.newOutputStream(keyStoreFile, StandardOpenOption.CREATE_NEW)) {
				l_keyStore.store(l_ostream, keyStorePass);
			}
		}
		return l_keyStore;
	}
}
