/*
 * Turns a text into a number from 1 to 2^32-1 for device authentication. The text's MD5 digest is
 * split into four little-endian 32-bit words, these are combined with XOR, and the results 0 and 2
 * are replaced by 1 and 3. One static MessageDigest is created on first use and shared by all
 * callers, which is why calcMD5 is synchronized.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.CryptException;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper methods for MD5 based password hashing.
 *
 */
public abstract class MD5Helper {

  protected static final Logger LOG = Logger.getLogger(MD5Helper.class.getName());

  /**
   * This method can be used to convert a byte-value to the
   * corresponding unsigned long (in the range 0..255 (2^8-1)).
   *
   * @param value The byte-value to convert
   * @return The converted value
   */
  protected static long byteToLong(final byte value) {
    // Example: -1 gives 256 + -1 = 255, while 100 stays 100.
    if (value < 0) {
      return 256 + value;
    }
    return value;
  }

  /**
   * The message digest instance, use for calculating the MD5 hash from
   * plain text password.
   */
  protected static MessageDigest ms_md5;

  protected static void initialize() throws CryptException {
    try {
      // If MD5 is not available, the error is wrapped in a CryptException that keeps the cause.
      ms_md5 = MessageDigest.getInstance("MD5");
    } catch (final NoSuchAlgorithmException ex) {
      LOG.log(Level.SEVERE, "Error initializing the MessageDigest: " + ex.getMessage());
      throw new CryptException(Resources.getMessage("CRYPT_ERROR_ENCODING_PASSWORD_1",
          ex.toString()), ex);
    }
  }

  /**
   * Calculates the hash value of the password, used for authentification with device.
   *
   * @param message The message/password who's hash must be evaluated
   * @return The hash value
   * @throws CryptException if no message is given or MD5 is not available
   */
  public static synchronized long calcMD5(final String message) throws CryptException {
    // Created inside this synchronized method, so two first callers cannot both create it.
    if (ms_md5 == null) {
      initialize();
    }

    // Checked after initialization, so a null message still creates the digest before failing.
    if (null == message) {
      throw new CryptException(Resources.getText("CRYPT_NO_PASSWORD_GIVEN"));
    }

    // Reset instance
    ms_md5.reset();

    // Calculate digest
    ms_md5.update(message.getBytes());

    // Some helpful temporary values
    long l_shifter = 0;

    // The digest
    final byte[] l_digest = ms_md5.digest();

    // Temporary hashes
    long l_hash1 = 0;
    long l_hash2 = 0;
    long l_hash3 = 0;
    long l_hash4 = 0;

    // Evaluate 64Bit temp values
    for (int i = 0; i < 4; i++) {
      // The shifter is 1, 256, 65536 and 16777216 for i = 0..3, so digest bytes 01 02 03 04 give
      // the word 0x04030201.
      l_shifter = 1L << i * 8;
      l_hash1 = l_hash1 + byteToLong(l_digest[0 + i]) * l_shifter;
      l_hash2 = l_hash2 + byteToLong(l_digest[4 + i]) * l_shifter;
      l_hash3 = l_hash3 + byteToLong(l_digest[8 + i]) * l_shifter;
      l_hash4 = l_hash4 + byteToLong(l_digest[12 + i]) * l_shifter;
    }

    // Each word is below 2^32, so the XOR is in 0..2^32-1.
    long l_hashShort = l_hash1 ^ l_hash2 ^ l_hash3 ^ l_hash4;

    // The values 0 and 2 are never returned; they become 1 and 3.
    if (0 == l_hashShort) {
      l_hashShort = 1;
    } else if (2 == l_hashShort) {
      l_hashShort = 3;
    }

    return l_hashShort;
  } /* calcMD5 */

} /* class MD5Helper */
