package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.internal.deviceapi.IChallengeResult;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides helper (static) methods for the COLA-2 security related
 * communication.
 */
public class Cola2SecurityHelper
{

	/**
	 * Charset for decoding password bytes and encoding the hashed strings in the password-change
	 * paths. The authentication response paths use getBytes() without it.
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";

	private static final Logger LOG = Logger.getLogger(Cola2SecurityHelper.class.getName());

	private static final String AES_CBC_NO_PADDING = "AES/CBC/NoPadding";

	private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

	private static final String HMAC_SHA256 = "HmacSHA256";

	private static final String AES_ALGORITHM = "AES";

	private static final String SHA_256_ALGORITHM = "SHA-256";

	/** The empty salt is a placeholder for the challenge salt. */
	public static final byte[] SALT = new byte[0];

	/** The sensor name for authentication challenge response. */
	public static final String SENSOR_NAME_FOR_CR = ":SICK Sensor:";

	private static final boolean VERBOSE = false;

	/**
	 * Converts a {@link DAUserLevel} to its byte representation.
	 *
	 * @param level
	 *            the level
	 * @return the byte array
	 */
	public static byte[] convertUserLevel(DAUserLevel level)
	{
		// Ordinals 0 to 7 map to fixed names that become part of every hashed string, so renaming
		// one changes every response and password hash for that level. Any other ordinal throws
		// IllegalArgumentException.
		switch (level.intValue())
		{
		case 0:
			return "Run".getBytes();
		case 1:
			return "Operator".getBytes();
		case 2:
			return "Maintenance".getBytes();
		case 3:
			return "AuthorizedClient".getBytes();
		case 4:
			return "Service".getBytes();
		case 5:
			return "SICKService".getBytes();
		case 6:
			return "Production".getBytes();
		case 7:
			return "Developer".getBytes();
		default:
			throw new IllegalArgumentException("The ordinal value of the given userlevel is not known: "
					+ level.intValue());
		}
	}

	/**
	 * Generates the authentication response for the given challenge.
	 *
	 * @param challenge
	 *            the challenge
	 * @param level
	 *            user level which was 1st parameter to authentication request
	 * @param password
	 *            the password
	 * @param version
	 *            the version
	 * @return the generated response
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws DAException
	 */
	public static short[] response(IChallengeResult challenge, DAUserLevel level, byte[] password,
			ChallengeResponseVersion version) throws NoSuchAlgorithmException, DAException
	{

		// Switch: Chose current authentication version
		if (version == ChallengeResponseVersion.VERSION_1)
		{
			// Only VERSION_1 mixes the salt from the challenge into the first hash round.
			return responseVersion1(challenge, level, password);
		}
		else if (version == ChallengeResponseVersion.VERSION_0)
			return responseVersion0(challenge, level, password);
		else
			// Unknown version: Will used VERSION 0.0.1.0R as fallback
			LOG.severe("Unknown Auth Version: " + version.getVersionString() + ". Will use 0.0.1.0R");
			// Reached only for a version that is neither VERSION_0 nor VERSION_1. Such a version
			// is logged and answered with the version 0 scheme.
			return responseVersion0(challenge, level, password);
	}

	/**
	 * Generates the authentication response for the given challenge, using the
	 * salt of the challenge.
	 *
	 * @param challenge
	 *            the challenge
	 * @param level
	 *            user level which was 1st parameter to authentication request
	 * @param password
	 *            the password
	 * @return the generated response
	 * @throws NoSuchAlgorithmException
	 *             if a no such algorithm exception occurred
	 */
	private static short[] responseVersion1(IChallengeResult challenge, DAUserLevel level, byte[] password)
			throws NoSuchAlgorithmException
	{
		// Computes SHA-256(SHA-256(level + ":SICK Sensor:" + password + ":" + salt) + challenge).
		// Example: level Service (7 bytes), a 4-byte password and 16 salt values give a 7 + 13 + 4
		// + 1 + 16 = 41-byte first input. The result is 32 values, each 0 to 255.
		try
		{
			MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM);

			byte[] l_userLevelAsBytes = Cola2SecurityHelper.convertUserLevel(level);

			short[] l_salt = challenge.getSalt();

			// The two literals are counted in characters, which equals their byte count because
			// both are ASCII.
			byte[] l_httpAuthCompatibleResponse = new byte[l_userLevelAsBytes.length + SENSOR_NAME_FOR_CR.length()
					+ password.length + ":".length() + l_salt.length];

			ByteBuffer l_buf = new ByteBuffer();
			l_buf.append(l_userLevelAsBytes);
			l_buf.append(SENSOR_NAME_FOR_CR.getBytes());
			l_buf.append(password);
			l_buf.append(":".getBytes());
			// Each salt value is narrowed to its low byte before hashing.
			l_buf.append(Cola2SecurityHelper.convertShortToByte(l_salt));

			l_buf.copyInto(l_httpAuthCompatibleResponse, 0, 0, l_buf.getSize());

			l_messageDigest.update(l_httpAuthCompatibleResponse);
			byte[] l_digestionWithSalt = l_messageDigest.digest();
			l_messageDigest.reset();

			// The second round hashes the 32-byte first digest followed by the challenge. The
			// first digest depends only on level, password and salt, while the response changes
			// with every challenge.
			l_messageDigest.update(l_digestionWithSalt);
			l_messageDigest.update(Cola2SecurityHelper.convertShortToByte(challenge.getChallenge()));
			byte[] l_digestionWithChallenge = l_messageDigest.digest();

			return Cola2SecurityHelper.convertByteToShort(l_digestionWithChallenge);
		}
		catch (DAException e)
		{
			// A DAException from getSalt or getChallenge surfaces as NoSuchAlgorithmException,
			// without the cause attached.
			throw new NoSuchAlgorithmException("Salt/Challenge is not available");
		}
	}

	/**
	 * Generates the authentication response for the given challenge for firmware
	 * version 0.0.1.0R.
	 *
	 * @param challenge
	 *            the challenge
	 * @param level
	 *            user level which was 1st parameter to authentication request
	 * @param password
	 *            the password
	 * @return the generated response
	 * @throws NoSuchAlgorithmException
	 *             if a no such algorithm exception occurred
	 * @throws DAException
	 *             the dA exception
	 */
	private static short[] responseVersion0(IChallengeResult challenge, DAUserLevel level, byte[] password)
			throws NoSuchAlgorithmException, DAException
	{
		// Version 0 scheme: SHA-256(SHA-256(level + ":SICK Sensor:" + password + SALT) +
		// challenge). Unlike version 1, it has no ':' separator and takes no salt from the
		// challenge.
		MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM);

		byte[] l_userLevelAsBytes = Cola2SecurityHelper.convertUserLevel(level);

		byte[] l_httpAuthCompatibleResponse = new byte[l_userLevelAsBytes.length + SENSOR_NAME_FOR_CR.length()
				+ password.length];

		ByteBuffer l_buf = new ByteBuffer();
		l_buf.append(l_userLevelAsBytes);
		l_buf.append(SENSOR_NAME_FOR_CR.getBytes());
		l_buf.append(password);
		l_buf.copyInto(l_httpAuthCompatibleResponse, 0, 0, l_buf.getSize());

		l_messageDigest.update(l_httpAuthCompatibleResponse);
		l_messageDigest.update(SALT);
		byte[] l_response = l_messageDigest.digest();
		l_messageDigest.reset();

		l_messageDigest.update(l_response);
		l_messageDigest.update(Cola2SecurityHelper.convertShortToByte(challenge.getChallenge()));

		return convertByteToShort(l_messageDigest.digest());
	}

	/**
	 * Calculates the encrypted hash of the new password. The user level and the
	 * sensor name are prepended to the old and the new password.
	 *
	 * @param level
	 *            the user level
	 * @param salt
	 *            the salt which is unique pro user level
	 * @param oldPassword
	 *            the old password
	 * @param newPassword
	 *            the new password
	 * @return the calculated Hash of the new password in encrypted form
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 */
	public static short[] changePasswordWithRealm(DAUserLevel level, byte[] salt, byte[] oldPassword,
			byte[] newPassword) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{

		// Password bytes are decoded as UTF-8 and the realm string is re-encoded as UTF-8, so the
		// hashed bytes equal the input only when the input is valid UTF-8.
		String l_oldPasswordAsString = new String(oldPassword, DEFAULT_CHARSET);

		String l_convertedUselLevel = new String(convertUserLevel(level));

		String l_newPasswordAsString = new String(newPassword, DEFAULT_CHARSET);

		byte[] l_oldPasswordAsBytesWithRealm = (l_convertedUselLevel + SENSOR_NAME_FOR_CR + l_oldPasswordAsString)
				.getBytes(DEFAULT_CHARSET);

		byte[] l_newPasswordAsBytesWithRealm = (l_convertedUselLevel + SENSOR_NAME_FOR_CR + l_newPasswordAsString)
				.getBytes(DEFAULT_CHARSET);

		// Both realm strings are hashed by changePassword with the same salt appended after them.
		return changePassword(salt, l_oldPasswordAsBytesWithRealm, l_newPasswordAsBytesWithRealm);
	}

	/**
	 * Calculates the Hash for the new password with salt which is contained in a
	 * -AES128 encrypted- byte array. The salt is sent by the sensor as part of
	 * userlevel command.
	 *
	 * @param currentUserLevel
	 *            the user level the client is currently logged in to
	 * @param levelToChange
	 *            the user level to change
	 * @param salt
	 *            the salt which is unique pro user level
	 * @param oldPassword
	 *            the old password
	 * @param newPassword
	 *            the new password
	 * @return the calculated Hash of the new password in encrypted form
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 */
	public static short[] changePasswordWithSalt(DAUserLevel currentUserLevel, DAUserLevel levelToChange, short[] salt,
			byte[] oldPassword, byte[] newPassword) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException
	{

		String l_oldPasswordAsString = new String(oldPassword, DEFAULT_CHARSET);

		String l_currentUserLevel = new String(convertUserLevel(currentUserLevel));

		String l_newPasswordAsString = new String(newPassword, DEFAULT_CHARSET);

		String l_userlevelToChange = new String(convertUserLevel(levelToChange));

		// The old hash uses the level the client is logged in with and the salt sent by the
		// sensor. It keys both the encryption (first 16 bytes) and the HMAC (all 32 bytes).
		byte[] l_saltedOldPasswordHash = calculateSaltedPasswordHash(l_currentUserLevel, l_oldPasswordAsString, salt);

		// A fresh 16-byte salt for the new password, sent encrypted directly after the new hash.
		byte[] l_newSalt = new byte[16];
		new SecureRandom().nextBytes(l_newSalt);

		byte[] l_newPasswordHash = calculateSaltedPasswordHash(l_userlevelToChange, l_newPasswordAsString,
				Cola2SecurityHelper.convertByteToShort(l_newSalt));

		// No IV is passed, so the cipher generates a random IV in encrypt mode. It is read back
		// with getIV() and sent in clear. NoPadding works because the plaintext is 32 + 16 = 48
		// bytes, exactly three AES blocks.
		Cipher l_encryptCipher = configureAESCipher(l_saltedOldPasswordHash, Cipher.ENCRYPT_MODE, null,
				AES_CBC_NO_PADDING);

		// Plaintext layout: new hash (32 bytes) followed by new salt (16 bytes).
		byte[] l_newPWHashPlusSalt = new byte[l_newPasswordHash.length + l_newSalt.length];
		System.arraycopy(l_newPasswordHash, 0, l_newPWHashPlusSalt, 0, l_newPasswordHash.length);
		System.arraycopy(l_newSalt, 0, l_newPWHashPlusSalt, l_newPasswordHash.length, l_newSalt.length);

		// Will encrypt the new password Hash (with AES128 + CBC)
		byte[] l_encryptedPasswordHash = encryptWithAES128(l_encryptCipher, l_newPWHashPlusSalt);

		LOG.finest("Encypted Message: " + Arrays.toString(l_encryptedPasswordHash));

		// Calculate the HMAC of IV and encrypted hash, keyed with the old password hash
		byte[] l_hmac = calculateHMAC(l_saltedOldPasswordHash, l_encryptCipher.getIV(), l_encryptedPasswordHash);

		// The result is IV (16) + ciphertext (48) + HMAC (32) = 96 values, each 0 to 255.
		byte[] l_bytesToSend = concatenate(l_encryptCipher.getIV(), l_encryptedPasswordHash, l_hmac);
		return convertByteToShort(l_bytesToSend);
	}

	/**
	 * Calculate salted password hash.
	 *
	 * @param userlevel
	 *            the userlevel
	 * @param password
	 *            the password
	 * @param salt
	 *            the salt
	 * @return the byte[]
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	private static byte[] calculateSaltedPasswordHash(String userlevel, String password, short[] salt)
			throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		// Hashes level + ":SICK Sensor:" + password + ":" + salt, all encoded as UTF-8, with salt
		// values narrowed to their low byte. This is the same layout as the first round of the
		// version 1 response.
		MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM);

		byte[] l_httpAuthCompatibleResponse = new byte[userlevel.getBytes(DEFAULT_CHARSET).length
				+ SENSOR_NAME_FOR_CR.length() + password.getBytes(DEFAULT_CHARSET).length + ":".length() + salt.length];

		ByteBuffer l_buf = new ByteBuffer();
		l_buf.append(userlevel.getBytes(DEFAULT_CHARSET));
		l_buf.append(SENSOR_NAME_FOR_CR.getBytes(DEFAULT_CHARSET));
		l_buf.append(password.getBytes(DEFAULT_CHARSET));
		l_buf.append(":".getBytes(DEFAULT_CHARSET));
		l_buf.append(Cola2SecurityHelper.convertShortToByte(salt));

		l_buf.copyInto(l_httpAuthCompatibleResponse, 0, 0, l_buf.getSize());

		l_messageDigest.update(l_httpAuthCompatibleResponse);
		byte[] l_response = l_messageDigest.digest();
		return l_response;
	}

	/**
	 * Performs the 'change password' operation.
	 *
	 * @param salt
	 *            the salt which is unique pro user level
	 * @param oldPassword
	 *            the old password
	 * @param newPassword
	 *            the new password
	 * @return the calculated Hash of the new password in encrypted form
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 */
	public static short[] changePassword(byte[] salt, byte[] oldPassword, byte[] newPassword)
			throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException
	{

		// Both hashes use the same salt, appended after the password bytes. The old hash keys the
		// encryption and the HMAC.
		byte[] l_oldPasswordHash = calcSHA256Hash(salt, oldPassword);

		LOG.finest("Old password hash calculated");
		byte[] l_newPasswordHash = calcSHA256Hash(salt, newPassword);

		// PKCS5 padding adds a full block to the 32-byte hash, giving 48 ciphertext bytes and a
		// total output of 16 + 48 + 32 = 96 values.
		Cipher l_encryptCipher = configureAESCipher(l_oldPasswordHash, Cipher.ENCRYPT_MODE, null,
				AES_CBC_PKCS5_PADDING);

		// Will encrypt the new password Hash (with AES128 + CBC)
		byte[] l_encryptedPasswordHash = encryptWithAES128(l_encryptCipher, l_newPasswordHash);

		LOG.finest("Encypted Message: " + Arrays.toString(l_encryptedPasswordHash));

		// Calculate the HMAC of IV and encrypted hash, keyed with the old password hash
		byte[] l_hmac = calculateHMAC(l_oldPasswordHash, l_encryptCipher.getIV(), l_encryptedPasswordHash);

		byte[] l_bytesToSend = concatenate(l_encryptCipher.getIV(), l_encryptedPasswordHash, l_hmac);
		return convertByteToShort(l_bytesToSend);
	}

	/**
	 * OnlyFor debugging purpose: Decrypts the transferred data. Output will be
	 * every element of the returned transferredBytes value!
	 *
	 * @param key
	 *            the key used to en- and decrypt the new password hash (= Hash of
	 *            the actual user password!)
	 * @param newPasswordHashToCompare
	 *            the new password hash to compare
	 * @param iv
	 *            the iv
	 * @param hmac
	 *            the hmac
	 * @param transferredBytes
	 *            the transferred byte array
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 */
	private static void decryptAndCompare(byte[] key, byte[] newPasswordHashToCompare, byte[] iv, byte[] hmac,
			byte[] transferredBytes)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{

		// Expects IV (16) + ciphertext + HMAC (32), the layout built by concatenate. Input shorter
		// than 48 bytes throws.
		byte[] l_ivTransferred = new byte[16];
		System.arraycopy(transferredBytes, 0, l_ivTransferred, 0, 16);

		IvParameterSpec l_ivParam = new IvParameterSpec(l_ivTransferred);

		Cipher l_decryptCipher = configureAESCipher(key, Cipher.DECRYPT_MODE, l_ivParam, AES_CBC_PKCS5_PADDING);

		byte[] l_transferredNewPasswordHash = new byte[transferredBytes.length - 16 - 32];
		byte[] l_transferredHMAC = new byte[32];

		System.arraycopy(transferredBytes, 16, l_transferredNewPasswordHash, 0, transferredBytes.length - 16 - 32);
		System.arraycopy(transferredBytes, transferredBytes.length - 32, l_transferredHMAC, 0, 32);

		byte[] l_decryptedPWHash = l_decryptCipher.doFinal(l_transferredNewPasswordHash);

		System.out.println("--------------------------------------------------------------------------------------");
		System.out.println("IV over the line\t\t\t\t: " + Arrays.toString(l_ivTransferred));
		System.out.println(
				"New password hash transferred (decrypted)\t: " + Arrays.toString(l_decryptedPWHash));
		System.out.println("HMAC hash transferred\t\t\t\t: " + Arrays.toString(l_transferredHMAC));
		System.out.println("Is hash for new passwort correct\t\t: "
				+ Arrays.equals(l_decryptedPWHash, newPasswordHashToCompare));
		System.out.println("Is IV correct\t\t\t\t\t: " + Arrays.equals(iv, l_ivTransferred));
		System.out.println("Is HMAC correct\t\t\t\t\t: " + Arrays.equals(hmac, l_transferredHMAC));
		System.out.println("--------------------------------------------------------------------------------------");
	}

	/**
	 * OnlyFor debugging purpose: Decrypts the transferred data. Output will only be
	 * the hash + the salt.
	 * 
	 * @param key
	 *            the key used to en- and decrypt the new password hash (= Hash of
	 *            the actual user password + the salt sent by the sensor!)
	 * @param newPasswordHashToCompare
	 *            the new password hash to compare
	 * @param iv
	 *            the iv
	 * @param hmac
	 *            the hmac
	 * @param transferredBytes
	 *            the transferred byte array
	 * @param salt
	 *            the salt
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 */
	private static void decryptAndCompareWithSalt(byte[] key, byte[] newPasswordHashToCompare, byte[] iv, byte[] hmac,
			byte[] transferredBytes, byte[] salt)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{

		byte[] l_ivTransferred = new byte[16];
		System.arraycopy(transferredBytes, 0, l_ivTransferred, 0, 16);

		IvParameterSpec l_ivParam = new IvParameterSpec(l_ivTransferred);

		Cipher l_decryptCipher = configureAESCipher(key, Cipher.DECRYPT_MODE, l_ivParam, AES_CBC_NO_PADDING);

		byte[] l_transferredNewPasswordHash = new byte[transferredBytes.length - 16 - 32];
		byte[] l_transferredHMAC = new byte[32];

		System.arraycopy(transferredBytes, 16, l_transferredNewPasswordHash, 0, transferredBytes.length - 16 - 32);
		System.arraycopy(transferredBytes, transferredBytes.length - 32, l_transferredHMAC, 0, 32);

		byte[] l_decryptedComplete = l_decryptCipher.doFinal(l_transferredNewPasswordHash);

		// The decrypted plaintext is split into hash (first 32 bytes) and salt (next 16),
		// mirroring changePasswordWithSalt. It must therefore be at least 48 bytes long.
		byte[] l_onlyHash = new byte[32];
		byte[] l_onlySalt = new byte[16];

		System.arraycopy(l_decryptedComplete, 0, l_onlyHash, 0, 32);
		System.arraycopy(l_decryptedComplete, 32, l_onlySalt, 0, 16);

		System.out.println("--------------------------------------------------------------------------------------");
		System.out.println("IV over the line\t\t\t\t: " + Arrays.toString(l_ivTransferred));
		System.out.println(
				"New password hash transferred (decrypted)\t: " + Arrays.toString(l_decryptedComplete));
		System.out.println("HMAC hash transferred\t\t\t\t: " + Arrays.toString(l_transferredHMAC));
		System.out.println(
				"Is hash for new passwort correct\t\t: " + Arrays.equals(l_onlyHash, newPasswordHashToCompare));
		System.out.println("Is IV correct\t\t\t\t\t: " + Arrays.equals(iv, l_ivTransferred));
		System.out.println("Is HMAC correct\t\t\t\t\t: " + Arrays.equals(hmac, l_transferredHMAC));
		System.out.println("Is SALT correct\t\t\t\t\t: " + Arrays.equals(salt, l_onlySalt));
		System.out.println("--------------------------------------------------------------------------------------");
	}

	/**
	 * Concatenates the three parts needed for the smartcard interface. The order
	 * is: - IV (unencrypted) - encrypted new password hash - HMAC of the former
	 * two.
	 *
	 * @param iv
	 *            the initialization vector
	 * @param encryptedPasswordHash
	 *            the encrypted password hash
	 * @param hmac
	 *            the hash-based message authentication code
	 * @return the byte[]
	 */
	private static byte[] concatenate(byte[] iv, byte[] encryptedPasswordHash, byte[] hmac)
	{
		// The order IV, ciphertext, HMAC is the transmitted layout. The decrypt helpers slice by
		// exactly these positions.
		byte[] l_bytesToSend = new byte[iv.length + encryptedPasswordHash.length + hmac.length];

		System.arraycopy(iv, 0, l_bytesToSend, 0, iv.length);
		System.arraycopy(encryptedPasswordHash, 0, l_bytesToSend, iv.length, encryptedPasswordHash.length);
		System.arraycopy(hmac, 0, l_bytesToSend, iv.length + encryptedPasswordHash.length, hmac.length);

		return l_bytesToSend;
	}

	/**
	 * Calculates the Hash Based Message Authentication Code (HMAC) of the IV and
	 * the encrypted password hash, keyed with the old password hash.
	 *
	 * @param oldPasswordHash
	 *            the old password Hash
	 * @param iv
	 *            the IV
	 * @param encryptedPasswordHashWithAES128
	 *            the encrypted password hash
	 * @return the byte[]
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 */
	private static byte[] calculateHMAC(byte[] oldPasswordHash, byte[] iv, byte[] encryptedPasswordHashWithAES128)
			throws NoSuchAlgorithmException, InvalidKeyException
	{
		// Keyed with the full old hash, whereas AES uses only its first 16 bytes. The input is IV
		// followed by ciphertext, so a change to either changes the 32-byte tag.
		Mac l_hmacSHA256 = Mac.getInstance(HMAC_SHA256);
		SecretKeySpec l_hmacSecretKey = new SecretKeySpec(oldPasswordHash, HMAC_SHA256);
		l_hmacSHA256.init(l_hmacSecretKey);

		byte[] l_concatenetedArray = new byte[iv.length + encryptedPasswordHashWithAES128.length];
		System.arraycopy(iv, 0, l_concatenetedArray, 0, iv.length);
		System.arraycopy(encryptedPasswordHashWithAES128, 0, l_concatenetedArray, iv.length,
				encryptedPasswordHashWithAES128.length);

		byte[] l_hmac = l_hmacSHA256.doFinal(l_concatenetedArray);
		return l_hmac;
	}

	/**
	 * Encrypt the new password hash with the old password hash (as key).
	 *
	 * @param aesCipher
	 *            the AES128 cipher in CBC mode
	 * @param newPasswordHash
	 *            the new password hash
	 * @return the byte[]
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 */
	private static byte[] encryptWithAES128(Cipher aesCipher, byte[] newPasswordHash) throws InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException
	{

		// After doFinal, the cipher returns to its initialised state, so getIV() called afterwards
		// still returns the IV used here.
		byte[] l_encryptedNewPassword = aesCipher.doFinal(newPasswordHash);
		return l_encryptedNewPassword;
	}

	/**
	 * Generates en- / decryption AES128 cipher with CBC mode and initializes the
	 * key and IV. Choice of en- or decryption is made by the mode parameter.
	 *
	 * @param key
	 *            The key (e.g. old password Hash, or cleartext pw)
	 * @param mode
	 *            The mode the cipher is used (En- or Decryption)
	 * @param ivParams
	 *            the IV parameters
	 * @param aesSettings
	 *            the aES setting (e.g. AES/CBC/NoPadding)
	 * @return the {@link Cipher}
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 */
	private static Cipher configureAESCipher(byte[] key, int mode, IvParameterSpec ivParams, String aesSettings)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		// The AES-128 key is the first 16 bytes of the given key material.
		byte[] l_aesKey128bit = reduceTo128Bit(key);
		SecretKeySpec l_secretKeySpec = new SecretKeySpec(l_aesKey128bit, AES_ALGORITHM);

		Cipher l_cipher = Cipher.getInstance(aesSettings);

		// With null ivParams, encryption lets the provider generate a random IV. Decryption in CBC
		// needs the sender's IV passed in. Any other mode throws IllegalArgumentException.
		if (mode == Cipher.ENCRYPT_MODE)
		{
			// IV set by encryption: Chose init
			if (ivParams != null)
			{
				l_cipher.init(mode, l_secretKeySpec, ivParams);
			}
			else
			{
				l_cipher.init(mode, l_secretKeySpec);
			}
		}
		else if (mode == Cipher.DECRYPT_MODE)
			// IV set by config parameter: Chose init
			l_cipher.init(mode, l_secretKeySpec, ivParams);
		else
			throw new IllegalArgumentException("No mode: " + mode + " available");

		return l_cipher;
	}

	/**
	 * The old password Hash is too long. Will reduce it by using the first 16 bytes
	 * (= 128 bits).
	 *
	 * @param hash
	 *            the hash
	 * @return the byte[]
	 */
	private static byte[] reduceTo128Bit(byte[] hash)
	{
		// Keeps only the first 16 bytes. Input shorter than 16 bytes throws
		// IndexOutOfBoundsException.
		byte[] l_reducedKey = new byte[16];
		System.arraycopy(hash, 0, l_reducedKey, 0, 16);
		return l_reducedKey;
	}

	/**
	 * Calculates the SHA-256 hash of the given bytes followed by the salt.
	 *
	 * @param salt
	 *            the salt
	 * @param bytesToHash
	 *            the bytes to hash
	 * @return the byte[]
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 */
	private static byte[] calcSHA256Hash(byte[] salt, byte[] bytesToHash) throws NoSuchAlgorithmException
	{
		// The order is data first, then salt. Swapping the two updates changes every hash.
		MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM);
		l_messageDigest.update(bytesToHash);
		l_messageDigest.update(salt);

		byte[] l_calculatedHash = l_messageDigest.digest();

		return l_calculatedHash;
	}

	/**
	 * Converts short values to bytes, keeping the low byte of each value.
	 *
	 * @param response
	 *            the response
	 * @return the byte[]
	 */
	public static byte[] convertShortToByte(short[] response)
	{
		byte[] l_unsignedResponse = new byte[response.length];

		for (int i = 0; i < response.length; i++)
		{
			// Keeps only the low 8 bits: 0x01FF becomes 0xFF (-1), and 300 becomes 44.
			l_unsignedResponse[i] = (byte) response[i];
		}
		return l_unsignedResponse;
	}

	/**
	 * Converts signed byte values to unsigned short values.
	 *
	 * @param response
	 *            the response
	 * @return the short[]
	 */
	public static short[] convertByteToShort(byte[] response)
	{
		short[] l_unsignedResponse = new short[response.length];

		for (int i = 0; i < response.length; i++)
		{
			// Masking with 0xFF maps -1 to 255 and -128 to 128, so every value lies in 0 to 255.
			// convertShortToByte reverses this.
			l_unsignedResponse[i] = (short) (response[i] & 0xFF);
		}
		return l_unsignedResponse;
	}
}
