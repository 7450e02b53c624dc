/*
 * Builds the byte message that carries a password change to a device, returned as unsigned byte
 * values held in shorts. Both paths hash the old and new credential strings with SHA-256, use the
 * first 16 bytes of the old hash as an AES key, encrypt the new hash (the salted path appends a
 * fresh 16-byte salt to it first), and compute an HMAC-SHA256 over IV plus ciphertext keyed by the
 * full old hash. The message is IV, ciphertext and HMAC in that order. Every method is static and
 * creates its own digest, cipher and MAC, so no state is shared between calls.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.device.api.DAUserLevel;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class converts a new password in accordance with the Browser client version <br>
 * to a message which can be send to a CLE CR.
 *
 */
class EncryptedMessageHelper {

    /**
     * Charset the salted path uses to turn passwords and user-level names into bytes; the legacy
     * path calls getBytes() without a charset and so uses the platform default.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Used by the salted path, whose plaintext is a 32-byte hash plus a 16-byte salt, 48 bytes, an
     * exact multiple of the 16-byte AES block, so doFinal accepts it without padding.
     */
    private static final String AES_CBC_NO_PADDING = "AES/CBC/NoPadding";
    /**
     * Used by the legacy path; for a 32-byte hash PKCS5 adds a full 16-byte block, so the
     * ciphertext is 48 bytes.
     */
    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String AES_ALGORITHM = "AES";
    private static final String SHA_256_ALGORITHM = "SHA-256";
    /**
     * Salt fed to calcSHA256Hash after the credential bytes on the legacy path.
     */
    public static final byte[] SALT = new byte[0];
    /**
     * Separator placed between the user-level name and the password in every credential string
     * that gets hashed.
     */
    public static final String SENSOR_NAME_FOR_CR = ":SICK Sensor:";

    /**
     * Runs the legacy path for user level 5 with two fixed passwords and prints the resulting
     * values; each checked exception is only printed.
     */
    public static void main(String[] args) throws Exception{
        String l_oldPassword = "old-password-placeholder";
        String l_newPassword = "new-password-placeholder";
        int l_userlevel = 5;

        try {
            short[] l_password = createEncryptedMessage(l_userlevel, l_oldPassword, l_newPassword);
            System.out.println(Arrays.toString(l_password));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy entry: both passwords get the user-level name and the separator as prefix, so level 0
     * and "abc" become "Run" + separator + "abc". An unknown level throws IllegalArgumentException
     * before any hashing.
     */
    public static short[] createEncryptedMessage(int userLevel, String oldPassword, String newPassword)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
                   BadPaddingException, InvalidAlgorithmParameterException {

        newPassword = convertUserLevel(userLevel) + SENSOR_NAME_FOR_CR + newPassword;
        oldPassword = convertUserLevel(userLevel) + SENSOR_NAME_FOR_CR + oldPassword;

        // getBytes() here uses the platform default charset, while the salted path encodes with
        // UTF-8, so non-ASCII passwords can give different bytes on the two paths.
        return createEncryptedMessage(SALT, oldPassword.getBytes(), newPassword.getBytes());
    }

    /**
     * Salted entry: the old password is hashed under the current level with the salt supplied by
     * the caller, the new one under the target level with a fresh random salt. Output is 16 IV +
     * 48 ciphertext + 32 HMAC = 96 values.
     */
    public static short[] createEncryptedMessageWithSalt(DAUserLevel currentUserLevel, DAUserLevel levelToChange, short[] salt, byte[] oldPassword,
                                              byte[] newPassword) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
            InvalidAlgorithmParameterException {

        String l_oldPasswordAsString = new String(oldPassword, DEFAULT_CHARSET);
        String l_currentUserLevel = new String(convertUserLevel(currentUserLevel.intValue()));
        String l_newPasswordAsString = new String(newPassword, DEFAULT_CHARSET);
        String l_userlevelToChange = new String(convertUserLevel(levelToChange.intValue()));

        // The old hash serves twice: its first 16 bytes key AES and all 32 bytes key the HMAC.
        byte[] l_saltedOldPasswordHash = calculateSaltedPasswordHash(l_currentUserLevel, l_oldPasswordAsString, salt);

        // generate new salt
        byte[] l_newSalt = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(l_newSalt);

        // The new salt goes through convertByteToShort and back through convertShortToByte inside
        // the hash method; values 0..255 survive that round trip, so the same 16 bytes are hashed
        // and later appended.
        byte[] l_newPasswordHash =
                calculateSaltedPasswordHash(l_userlevelToChange, l_newPasswordAsString, convertByteToShort(l_newSalt));

        // the salted old password hash is the key for the CBC cipher
        Cipher l_encryptCipher = configureAESCipher(l_saltedOldPasswordHash, Cipher.ENCRYPT_MODE, null,
                AES_CBC_NO_PADDING);

        // Plaintext layout is the new hash (32 bytes) followed by the new salt (16 bytes); this
        // order defines the message format.
        byte[] l_newPWHashPlusSalt = new byte[l_newPasswordHash.length + l_newSalt.length];
        System.arraycopy(l_newPasswordHash, 0, l_newPWHashPlusSalt, 0, l_newPasswordHash.length);
        System.arraycopy(l_newSalt, 0, l_newPWHashPlusSalt, l_newPasswordHash.length, l_newSalt.length);

        byte[] l_encryptedPasswordHash = encryptWithAES128(l_encryptCipher, l_newPWHashPlusSalt);

        // No IV was passed to the cipher, so getIV() returns the one the provider generated at
        // init; the same IV starts the message and is covered by the HMAC.
        byte[] l_hmac = calculateHMAC(l_saltedOldPasswordHash, l_encryptCipher.getIV(), l_encryptedPasswordHash);

        byte[] l_bytesToSend = concatenate(l_encryptCipher.getIV(), l_encryptedPasswordHash, l_hmac);

        return convertByteToShort(l_bytesToSend);
    }

    /**
     * Variant that takes the chaining mode as a transformation string. For encryption a null IV
     * lets the provider choose a random one; decryption uses the given spec. Any other opmode
     * throws IllegalArgumentException. The key needs at least 16 bytes, since reduceTo128Bit
     * copies the first 16.
     */
    private static Cipher configureAESCipher(byte[] key, int opmode, IvParameterSpec ivParameterSpec,
                                             String aesChainingMode) throws NoSuchAlgorithmException, NoSuchPaddingException,
                                                                                    InvalidKeyException, InvalidAlgorithmParameterException {

        byte[] l_aesKey128bit = reduceTo128Bit(key);

        SecretKeySpec l_secretKeySpec = new SecretKeySpec(l_aesKey128bit, AES_ALGORITHM);

        // create and configure cipher
        Cipher l_cipher = Cipher.getInstance(aesChainingMode);
        if (opmode == Cipher.ENCRYPT_MODE) {
            if (ivParameterSpec != null){
                l_cipher.init(opmode, l_secretKeySpec, ivParameterSpec);
            }else {
                l_cipher.init(opmode, l_secretKeySpec);
            }
        } else if (opmode == Cipher.DECRYPT_MODE) {
            l_cipher.init(opmode, l_secretKeySpec, ivParameterSpec);
        } else {
            throw new IllegalArgumentException("No mode: " + opmode + " available");
        }
        return l_cipher;
    }

    /**
     * Maps a level ordinal to the name that prefixes hashed credentials, for example 2 gives
     * "Maintenance". Values outside 0..7, negatives included, throw IllegalArgumentException.
     */
    private static String convertUserLevel(int userlevel) {
        switch (userlevel) {
            case 0:
                return "Run";
            case 1:
                return "Operator";
            case 2:
                return "Maintenance";
            case 3:
                return "AuthorizedClient";
            case 4:
                return "Service";
            case 5:
                return "SICKService";
            case 6:
                return "Production";
            case 7:
                return "Developer";
            default:
                throw new IllegalArgumentException(
                        "The ordinal value of the given userlevel is not known: " + userlevel);
        }
    }

    /**
     * Legacy core: SHA-256 of each credential with SALT appended, AES/CBC/PKCS5 keyed by the first
     * 16 bytes of the old hash, then an HMAC over IV and ciphertext keyed by the full old hash; 16
     * + 48 + 32 = 96 values result.
     */
    private static short[] createEncryptedMessage(byte[] salt, byte[] oldPassword, byte[] newPassword)
            throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
                   InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] l_oldPasswordHash = calcSHA256Hash(salt, oldPassword);
        byte[] l_newPasswordHash = calcSHA256Hash(salt, newPassword);

        Cipher l_encryptCipher = configureAESCipher(l_oldPasswordHash, Cipher.ENCRYPT_MODE, null);

        byte[] l_encryptedPasswordHash = encryptWithAES128(l_encryptCipher, l_newPasswordHash);

        byte[] l_hmac = calculateHMAC(l_oldPasswordHash, l_encryptCipher.getIV(), l_encryptedPasswordHash);

        byte[] l_bytesToSend = concatenate(l_encryptCipher.getIV(), l_encryptedPasswordHash, l_hmac);

        return convertByteToShort(l_bytesToSend);
    }

    /**
     * Feeds the data first and the salt after it, so swapping the two update calls changes the
     * digest; the result is always 32 bytes.
     */
    private static byte[] calcSHA256Hash(byte[] salt, byte[] bytesToHash) throws NoSuchAlgorithmException {
        MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM);
        l_messageDigest.update(bytesToHash);
        l_messageDigest.update(salt);
        byte[] l_calculatedHash = l_messageDigest.digest();
        return l_calculatedHash;
    }

    /**
     * Hashes userlevel + separator + password + ":" + salt as one UTF-8 buffer. The buffer is
     * sized to the sum of the parts, so the puts fill it exactly and array() carries no trailing
     * zeros; ":".length() counts chars, which here equals its single UTF-8 byte. Each salt short
     * adds one byte.
     */
    private static byte[] calculateSaltedPasswordHash(String userlevel, String password, short[] salt)
            throws
            NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM);
        
        ByteBuffer l_httpAuthCompatibleResponse = ByteBuffer.allocate(
                userlevel.getBytes(DEFAULT_CHARSET).length +
                SENSOR_NAME_FOR_CR.getBytes(DEFAULT_CHARSET).length +
                password.getBytes(DEFAULT_CHARSET).length +
                ":".length() +
                salt.length);

        l_httpAuthCompatibleResponse.put(userlevel.getBytes(DEFAULT_CHARSET));
        l_httpAuthCompatibleResponse.put(SENSOR_NAME_FOR_CR.getBytes(DEFAULT_CHARSET));
        l_httpAuthCompatibleResponse.put(password.getBytes(DEFAULT_CHARSET));
        l_httpAuthCompatibleResponse.put(":".getBytes(DEFAULT_CHARSET));
        l_httpAuthCompatibleResponse.put(convertShortToByte(salt));

        l_messageDigest.reset();
        l_messageDigest.update(l_httpAuthCompatibleResponse.array());
        
        byte[] l_response = l_messageDigest.digest();
        return l_response;
    }

    /**
     * Keeps only the low 8 bits of each short, so 200 becomes byte -56 and 0x1FF becomes -1;
     * higher bits are dropped.
     */
    public static byte[] convertShortToByte(short[] response) {
        byte[] l_unsignedResponse = new byte[response.length];
        for (int i = 0; i < response.length; i++) {
            l_unsignedResponse[i] = (byte) response[i];
        }
        return l_unsignedResponse;
    }

    /**
     * Fixed to AES/CBC/PKCS5Padding; encryption always lets the provider choose the IV and ignores
     * ivParameterSpec, decryption uses it.
     */
    private static Cipher configureAESCipher(byte[] key, int opmode, IvParameterSpec ivParameterSpec)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
                   InvalidAlgorithmParameterException {
        byte[] l_aesKey128bit = reduceTo128Bit(key);

        SecretKeySpec l_secretKeySpec = new SecretKeySpec(l_aesKey128bit, AES_ALGORITHM);

        // create and configure cipher
        Cipher l_cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
        if (opmode == Cipher.ENCRYPT_MODE) {
            l_cipher.init(opmode, l_secretKeySpec);
        } else if (opmode == Cipher.DECRYPT_MODE) {
            l_cipher.init(opmode, l_secretKeySpec, ivParameterSpec);
        } else {
            throw new IllegalArgumentException("No mode: " + opmode + " available");
        }
        return l_cipher;
    }

    /**
     * Keeps the first 16 bytes of a 32-byte SHA-256 hash as the AES-128 key; input shorter than 16
     * bytes makes arraycopy throw ArrayIndexOutOfBoundsException.
     */
    private static byte[] reduceTo128Bit(byte[] hash) {
        byte[] l_reducedKey = new byte[16];
        System.arraycopy(hash, 0, l_reducedKey, 0, 16);
        return l_reducedKey;
    }

    /**
     * One doFinal on the initialised cipher; with NoPadding an input length that is not a multiple
     * of 16 throws IllegalBlockSizeException.
     */
    private static byte[] encryptWithAES128(Cipher aesCipher, byte[] newPasswordHash) throws InvalidKeyException,
                                                                                             IllegalBlockSizeException,
                                                                                             BadPaddingException,
                                                                                             NoSuchAlgorithmException,
                                                                                             NoSuchPaddingException {
        byte[] l_encryptedNewPassword = aesCipher.doFinal(newPasswordHash);
        return l_encryptedNewPassword;
    }

    /**
     * MAC over the IV followed by the ciphertext, keyed by the whole old hash; HMAC-SHA256 yields
     * 32 bytes.
     */
    private static byte[] calculateHMAC(byte[] oldPasswordHash, byte[] iv, byte[] encryptedPasswordHashWithAES128)
            throws NoSuchAlgorithmException, InvalidKeyException {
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
     * Each part starts where the previous one ends, for example offsets 0, 16 and 64 for parts of
     * 16, 48 and 32 bytes.
     */
    private static byte[] concatenate(byte[] iv, byte[] encryptedPasswordHash, byte[] hmac) {
        byte[] l_bytesToSend =
                new byte[iv.length + encryptedPasswordHash.length + hmac.length];
        System.arraycopy(iv, 0, l_bytesToSend, 0, iv.length);
        System.arraycopy(encryptedPasswordHash, 0, l_bytesToSend, iv.length, encryptedPasswordHash.length);
        System.arraycopy(hmac, 0, l_bytesToSend, iv.length + encryptedPasswordHash.length, hmac.length);
        return l_bytesToSend;
    }

    /**
     * Widens each byte to its unsigned value, so byte -1 becomes 255 and 127 stays 127; without &
     * 0xFF the cast would sign-extend -1 to -1.
     */
    public static short[] convertByteToShort(byte[] response) {
        short[] l_unsignedResponse = new short[response.length];
        for (int i = 0; i < response.length; i++) {
            l_unsignedResponse[i] = (short) (response[i] & 0xFF);
        }
        return l_unsignedResponse;
    }

}
