/*
 * Encrypts and decrypts byte arrays and strings with one lazily built, process-wide Blowfish
 * cipher and a key that is computed rather than stored. The byte methods fetch the shared cipher
 * through getCipher, which also builds the key on first use. The string methods then wrap those
 * byte methods. Encryption turns text into UTF-8 bytes and the cipher output into uppercase hex.
 * Decryption reverses this. The stream factory instead builds a separate cipher with the same
 * algorithm and key, so a long-lived stream never shares the singleton's state.
 */
package de.galrivio.sopas.framework.core;

import de.galrivio.sopas.framework.common.CryptException;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * basic encryption and decryption class.
 */
public class Crypt {

	/**
	 * Logger
	 */
	private static final Logger LOG = Logger.getLogger(Crypt.class.getName());

	/**
	 * Shared by every caller, created on the first getCipher call and never replaced afterwards.
	 */
	private static Cipher ms_cipher = null;

	/**
	 * Key used by every init call in this class; it is null until getCipher has run once.
	 */
	private static SecretKeySpec ms_skeySpec = null;

	/**
	 * singleton access to the cipher object. Initializing if not done yet.
	 *
	 * @return The Cipher to encrypt/decrypt.
	 * @throws CryptException if underlying initialization fails.
	 */
	@SuppressWarnings("ImplicitNumericConversion")
	protected static Cipher getCipher() throws CryptException {
		// A failed lookup leaves the field null, so the next call tries again.
		if (ms_cipher == null) {
			try {
				ms_cipher = Cipher.getInstance("Blowfish");
			} catch (Exception ex) {
				LOG.log(Level.SEVERE, new StringBuilder("cannot get Cipher instance: ").append(
						ex.getMessage()).toString());
				throw new CryptException(Resources.getMessage("CRYPT_INITIALIZATION_1", ex.toString()));
			}
		}

		// The key is checked separately from the cipher, so it is filled even if the cipher
		// already existed.
		if (ms_skeySpec == null) {
			// derive the raw key bytes
			byte[] l_raw = deriveKey(15);

			ms_skeySpec = new SecretKeySpec(l_raw, "Blowfish");
		}

		return ms_cipher;
	}

	/**
	 * Only static members exist, so instances are blocked.
	 */
	private Crypt() {
		super();
	}

	/**
	 * encrypt the provided data
	 *
	 * @param data the data that should be encrypted.
	 * @return the byte array containing the encrypted data.
	 * @throws CryptException if underlying encryption fails.
	 */
	public static byte[] encrypt(final byte[] data) throws CryptException {
		try {
			// Java evaluates the getCipher() receiver before the ms_skeySpec argument, so the key
			// is already built when it is passed here on the first call.
			getCipher().init(Cipher.ENCRYPT_MODE, ms_skeySpec);
			return getCipher().doFinal(data);
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "error encrypting data: {0}", ex.toString());
			throw new CryptException(Resources.getMessage("CRYPT_ENCRYPTING_1", ex.toString()));
		}
	}

	/**
	 * decrypt the provided encrypted data
	 *
	 * @param data the encrypted data that should be decrypted.
	 * @return the byte array containing the decrypted data.
	 * @throws CryptException if underlying decryption fails.
	 */
	public static byte[] decrypt(final byte[] data) throws CryptException {
		try {
			getCipher().init(Cipher.DECRYPT_MODE, ms_skeySpec);
			return getCipher().doFinal(data);
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "error decrypting data: {0}", ex.toString());
			throw new CryptException(Resources.getMessage("CRYPT_DECRYPTING_1", ex.toString()));
		}
	}

	/**
	 * encrypt the provided clear string
	 *
	 * @param clearText the string containing the data that should be encrypted.
	 * @return the encrypted data in hex ascii representation
	 * @throws CryptException if underlying encryption fails.
	 */
	public static String encrypt(final String clearText) throws CryptException {
		byte[] l_cipherBytes;
		try {
			// UTF-8 is a required JVM charset, so the catch branch exists only because getBytes
			// declares the checked exception.
			l_cipherBytes = Crypt.encrypt(clearText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new CryptException(e);
		}

		String l_cipherText = "";

		int[] l_cipherASCII = new int[l_cipherBytes.length];
		String l_hex = "";

		for (int i = 0; i < l_cipherBytes.length; i++) {
			// Adding 128 maps the signed byte range -128..127 onto 0..255, so each value splits
			// into two hex digits. Example: byte -1 gives 127, so the high digit is 7 and the low
			// digit is 15. Byte 0 gives 128, which is "80".
			l_cipherASCII[i] = l_cipherBytes[i] + 128;
			int l_high = l_cipherASCII[i] >> 4;
			int l_low = l_cipherASCII[i] & 0x0F;

			// Digits from 10 to 15 become 'A'..'F' because 10 + 55 = 65 ('A'). With the example
			// above, 15 + 55 = 70 gives 'F', so -1 becomes "7F".
			if (l_high > 9) {
				l_hex = String.valueOf((char) (l_high + 55));
			} else {
				l_hex = String.valueOf(l_high);
			}

			if (l_low > 9) {
				l_hex = new StringBuilder(String.valueOf(l_hex)).append(String.valueOf((char) (l_low + 55))).toString();
			} else {
				l_hex = new StringBuilder(String.valueOf(l_hex)).append(String.valueOf(l_low)).toString();
			}

			// Each byte adds exactly two characters, so the result is twice as long as the cipher
			// output.
			l_cipherText = l_cipherText.concat(l_hex);
		}

		return l_cipherText;
	}

	/**
	 * decrypt the provided encrypted string.
	 *
	 * @param cipherText the string containing the encrypted data in hex ascii representation that should be decrypted.
	 * @return the decrypted clear text
	 * @throws CryptException if underlying decryption fails.
	 */
	@SuppressWarnings("ImplicitNumericConversion")
	public static String decrypt(final String cipherText) throws CryptException {
		// The input is expected to be the two-characters-per-byte form made by encrypt(String). An
		// odd length makes the last pair read past the end and throw
		// ArrayIndexOutOfBoundsException.
		byte[] l_bytes = cipherText.getBytes();
		byte[] l_cipherBytes = new byte[l_bytes.length / 2];

		for (int i = 0; i < l_bytes.length; i += 2) {
			int l_high;
			int l_low;

			// Only uppercase 'A'..'F' (65..70) are read as letters. Any other character is treated
			// as a digit by subtracting '0' (48), so lowercase hex decodes to wrong values.
			if (l_bytes[i] >= 65 && l_bytes[i] <= 70) {
				l_high = (l_bytes[i]) - 65 + 10;
			} else {
				l_high = (l_bytes[i]) - 48;
			}

			if (l_bytes[i + 1] >= 65 && l_bytes[i + 1] <= 70) {
				l_low = (l_bytes[i + 1]) - 65 + 10;
			} else {
				l_low = (l_bytes[i + 1]) - 48;
			}

			// This undoes the +128 shift from encrypt. Example: "7F" gives 16*7 + 15 = 127, and
			// 127 - 128 = -1.
			l_cipherBytes[i / 2] = (byte) (((16 * l_high) + l_low) - 128);
		}

		// This goes through the byte decrypt, so a bad key or corrupted data surfaces as
		// CryptException before the UTF-8 step.
		byte[] l_clearBytes = Crypt.decrypt(l_cipherBytes);
		try {
			return new String(l_clearBytes, "UTF-8");
		} catch (UnsupportedEncodingException l_uee) {
			throw new CryptException(l_uee);
		}

	}

	/**
	 * wrap the provided output stream into an encrypting stream
	 *
	 * @param out the stream to write (encrypted)
	 * @return a stream encrypting all data written to it into the provided stream
	 * @throws CryptException if underlying encryption fails.
	 */
	public static OutputStream createCryptingOutputStream(final OutputStream out) throws CryptException {
		try {
			// getCipher is called first so that ms_skeySpec is set before the next line. A fresh
			// Cipher keeps this stream's state apart from the shared instance.
			Cipher l_cipher = Cipher.getInstance(getCipher().getAlgorithm());
			l_cipher.init(Cipher.ENCRYPT_MODE, ms_skeySpec);
			return new CipherOutputStream(out, l_cipher);
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "error decrypting data: {0}", ex.toString());
			throw new CryptException(Resources.getMessage("CRYPT_DECRYPTING_1", ex.toString()));
		}
	}

	/**
	 * derive the raw key bytes.
	 *
	 * @param length value the key size and byte positions are computed from
	 * @return the derived key bytes
	 */
	@SuppressWarnings("ImplicitNumericConversion")
	private static byte[] deriveKey(final int length) {
		// The array size is the argument modulo 8, and every index written below is also derived
		// from the argument. The caller must choose a value that keeps them all in range,
		// otherwise an ArrayIndexOutOfBoundsException follows.
		byte[] key = new byte[length % 8];

		key[0] = (byte) (((Math.pow(2, 7)) / 2) - 142);
		key[1] = (byte) ((Math.pow(2, 6)) - (Math.pow(2, 2)));
		key[(int) Math.pow(2, length / 15)] = (byte) (int) -Math.sqrt(((int) (Math.pow(7 * 7, 2))));
		key[3] = 0x24;
		key[(int) (Math.pow(2, 2))] = (byte) (7 + (6 * length));
		// This reads key[3], and the next line reads key[0], so those two must be assigned before
		// these positions.
		key[length / 3] = (byte) (Math.sqrt(4) - 10 + key[3]);
		key[(int) ((Math.pow(2, 3)) - (Math.sqrt(4)))] = (byte) (key[0] + length - 5);

		return key;
	}

}
