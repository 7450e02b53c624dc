/*
 * Gathers the package format's crypto helpers. An instance carries only the key of the xor
 * scramble, set once by create. The AES methods take their key per call and share the aes helper,
 * which checks the key length before building a Cipher. The static part converts between bytes and
 * lowercase hex, computes digests, rebuilds RSA keys from hex encodings, encrypts with RSA, and
 * makes and checks the signature text that Permission stores as its key. Errors are printed and
 * turned into null, false or an empty result instead of being thrown; only createSignature throws.
 */
package de.galrivio.deployment.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers of the package format: AES file and stream coding, a simple byte scramble, RSA
 * encryption and signatures, hashes and hex keys. Failures are printed; a file method then
 * returns null, a filter returns null and a copy writes nothing.
 */
public class SecurityTools
{
	/**
	 * The default AES key of the package format. Its key material is not part of this code, so
	 * the array is empty: everything that needs it (encrypted units, encrypted descriptions,
	 * embedded or requested key files) fails with the error above.
	 */
	public static final byte[] DEFAULT = new byte[0];

	private static final String AES = "AES";
	private static final String RSA = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE = "SHA1withRSA";
	/**
	 * Because the provider is named, Signature.getInstance throws NoSuchProviderException on a
	 * runtime without the SunRsaSign provider, and verifySignature then returns false.
	 */
	private static final String SIGNATUREPROVIDER = "SunRsaSign";

	/**
	 * How a unit is stored in a package (unit config CRYPTMODE). Unknown or empty text gives
	 * NO_ENCRYPTION_BEST_COMPRESSION.
	 */
	public enum CryptMode
	{
		NO_ENCRYPTION_BEST_COMPRESSION,
		BAD_ENCRYPTION_GOOD_COMPRESSION,
		GOOD_ENCRYPTION_BAD_COMPRESSION;

		public static CryptMode fromString(String text)
		{
			for (CryptMode mode : values())
			{
				// The text is trimmed and compared without case, so "
				// good_encryption_bad_compression " matches. A null text never matches and falls
				// through to the default.
				if (text != null && mode.name().equalsIgnoreCase(text.trim()))
					return mode;
			}
			return NO_ENCRYPTION_BEST_COMPRESSION;
		}
	}

	private final byte[] _key;

	private SecurityTools(byte[] key)
	{
		// The key is cloned, so later changes to the caller's array don't reach the scramble. A
		// null key becomes an empty array, which checkSimpleKey then refuses.
		_key = key == null ? new byte[0] : key.clone();
	}

	/**
	 * The key is used by the simple scramble; the AES methods take theirs per call.
	 */
	public static SecurityTools create(byte[] key)
	{
		return new SecurityTools(key);
	}

	// *******************************************************************
	// AES
	// *******************************************************************

	private static Cipher aes(int mode, byte[] key) throws GeneralSecurityException
	{
		// Only the three AES key sizes pass; anything else, null included, throws before a Cipher
		// is made. The caller's own catch then reports the failure.
		if (key == null || !(key.length == 16 || key.length == 24 || key.length == 32))
			throw new InvalidKeyException("no AES key of 16, 24 or 32 bytes (the default key is not part of this build)");
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(mode, new SecretKeySpec(key, AES));
		return cipher;
	}

	/**
	 * Encrypts the file into a temporary file (deleted at exit) and returns it.
	 */
	public File cryptAES(File in, byte[] key)
	{
		File out = null;
		try (InputStream inStream = new FileInputStream(in))
		{
			Cipher cipher = aes(Cipher.ENCRYPT_MODE, key);
			out = File.createTempFile("aes", "crypt");
			// The temporary file is deleted when the JVM exits, so a caller that needs it longer
			// has to copy it.
			out.deleteOnExit();
			try (OutputStream outStream = new CipherOutputStream(new FileOutputStream(out), cipher))
			{
				// The inner try closes the CipherOutputStream before returning, and that close
				// writes the final padded block. Without it, the file would lack its last block.
				inStream.transferTo(outStream);
			}
		}
		catch (GeneralSecurityException | IOException e)
		{
			e.printStackTrace();
			// A temp file already created and partly written is left for deletion at exit. The
			// null return tells the caller it is unusable.
			out = null;
		}
		return out;
	}

	public void cryptAESStreamCopy(InputStream in, OutputStream out, byte[] key)
	{
		// A bad key throws while the resource is built, so nothing is written and out stays open.
		// Otherwise, closing the CipherOutputStream writes the last block and also closes out.
		try (OutputStream outStream = new CipherOutputStream(out, aes(Cipher.ENCRYPT_MODE, key)))
		{
			in.transferTo(outStream);
		}
		catch (GeneralSecurityException | IOException e)
		{
			e.printStackTrace();
		}
	}

	public void decryptAESStreamCopy(InputStream in, OutputStream out, byte[] key)
	{
		// Closing the CipherInputStream also closes in. Bytes decrypted before an error have
		// already reached out.
		try (InputStream inStream = new CipherInputStream(in, aes(Cipher.DECRYPT_MODE, key)))
		{
			inStream.transferTo(out);
		}
		catch (GeneralSecurityException | IOException | NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A stream that decrypts while it is read, or null.
	 */
	public InputStream decryptAESStreamFilter(InputStream in, byte[] key)
	{
		try
		{
			// A null source gives null without checking the key; a bad key gives null too, so null
			// alone doesn't tell which case occurred.
			return in == null ? null : new CipherInputStream(in, aes(Cipher.DECRYPT_MODE, key));
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// *******************************************************************
	// simple scramble: each byte xor the key, cyclically; keeps the data compressible
	// *******************************************************************

	private void checkSimpleKey() throws InvalidKeyException
	{
		// An empty key is refused here, because the filter takes the position modulo the key
		// length, which would divide by zero.
		if (_key.length == 0)
			throw new InvalidKeyException("no key for the simple encryption (the default key is not part of this build)");
	}

	public File cryptSimple(File in)
	{
		File out = null;
		try (InputStream inStream = simpleStream(new FileInputStream(in)))
		{
			out = File.createTempFile("simple", "crypt");
			out.deleteOnExit();
			try (OutputStream outStream = new FileOutputStream(out))
			{
				inStream.transferTo(outStream);
			}
		}
		catch (InvalidKeyException | IOException e)
		{
			e.printStackTrace();
			out = null;
		}
		return out;
	}

	/**
	 * The scramble is its own inverse, so this also undoes cryptSimple.
	 */
	public InputStream decryptSimpleStreamFilter(InputStream in)
	{
		try
		{
			return in == null ? null : simpleStream(in);
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private InputStream simpleStream(InputStream in) throws InvalidKeyException
	{
		checkSimpleKey();
		return new FilterInputStream(in)
		{
			// Counts every byte passed through since the filter was made and picks the key byte
			// from it. This keeps the xor aligned across read, read(array) and skip.
			private long _pos = 0;

			@Override
			public int read() throws IOException
			{
				int b = super.read();
				// For example, with key {0x0F, (byte) 0xF0}, input bytes 0x12, 0x34, 0x56 become
				// 0x1D, 0xC4, 0x59. The & 0xff undoes the sign extension of the key byte, and -1
				// at the end passes through unchanged.
				return b < 0 ? b : (b ^ _key[(int) (_pos++ % _key.length)]) & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				int n = super.read(b, off, len);
				// At the end n is -1, so the loop doesn't run and -1 is returned. Only the n bytes
				// actually read are changed, starting at off.
				for (int i = 0; i < n; i++)
					b[off + i] ^= _key[(int) (_pos++ % _key.length)];
				return n;
			}

			@Override
			public long skip(long n) throws IOException
			{
				long skipped = super.skip(n);
				// Skipped bytes still advance the position, so the bytes after a skip meet the
				// same key bytes as in a full read.
				_pos += skipped;
				return skipped;
			}

			@Override
			public boolean markSupported()
			{
				// Mark and reset are refused because reset would rewind the data but not _pos,
				// which would put the key out of step.
				return false;
			}
		};
	}

	// *******************************************************************
	// hashes and hex
	// *******************************************************************

	/**
	 * The digest of the data with the named algorithm (e.g. "SHA-512"), or null if the algorithm
	 * is unknown.
	 */
	public static byte[] getHash(byte[] data, String algorithm)
	{
		try
		{
			// A new MessageDigest is made for every call, so no digest state is shared between
			// calls.
			return MessageDigest.getInstance(algorithm).digest(data);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * MD5 of the first 1024 bytes of the file (fewer if it is shorter); empty if it can't be read.
	 */
	public static byte[] getHashOfFirst1024Bytes(File file)
	{
		try (InputStream in = new FileInputStream(file))
		{
			// readNBytes reads until it has 1024 bytes or reaches the end of the file, so an empty
			// file hashes zero bytes. A file that can't be opened or read gives an empty array
			// rather than null.
			return getHash(in.readNBytes(1024), "MD5");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return new byte[0];
		}
	}

	public static String toHexString(byte[] bytes)
	{
		StringBuilder str = new StringBuilder();
		for (byte b : bytes)
			str.append(String.format("%02x", b & 0xff));
		return str.toString();
	}

	private static byte[] fromHexString(String hex)
	{
		String text = hex.trim();
		// The text is trimmed first; an odd length loses its last digit through the integer
		// division. A non-hex pair throws NumberFormatException and a null text throws
		// NullPointerException; the key readers catch both as RuntimeException.
		byte[] res = new byte[text.length() / 2];
		for (int i = 0; i < res.length; i++)
			res[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return res;
	}

	// *******************************************************************
	// RSA
	// *******************************************************************

	/**
	 * The public key from the hex text of its X.509 encoding, or null.
	 */
	public static PublicKey getPublicKeyFromX509HexString(String hex)
	{
		try
		{
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(fromHexString(hex)));
		}
		catch (GeneralSecurityException | RuntimeException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The private key from the hex text of its PKCS#8 encoding, or null.
	 */
	public static PrivateKey getPrivateKeyFromPKCS8HexString(String hex)
	{
		try
		{
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(fromHexString(hex)));
		}
		catch (GeneralSecurityException | RuntimeException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] RSAEncrypt(PublicKey key, byte[] data)
	{
		return rsa(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] RSADecrypt(PrivateKey key, byte[] data)
	{
		return rsa(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] rsa(int mode, java.security.Key key, byte[] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(mode, key);
			// doFinal handles a single block. With PKCS#1 padding the data may be at most the
			// modulus size minus 11 bytes; longer data fails and gives null.
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Signs the data with a new random RSA key pair and returns "hex(signature);hex(X.509 public
	 * key)", which {@link #verifySignature} checks against the data.
	 */
	public static String createSignature(byte[] md)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException
	{
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
		keyGen.initialize(512, new SecureRandom());
		KeyPair keyPair = keyGen.generateKeyPair();
		Signature signature = Signature.getInstance(SIGNATURE, SIGNATUREPROVIDER);
		signature.initSign(keyPair.getPrivate(), new SecureRandom());
		signature.update(md);
		// Hex text never contains a semicolon, so the separator lets verifySignature split the
		// text back into exactly two parts.
		return toHexString(signature.sign()) + ";" + toHexString(keyPair.getPublic().getEncoded());
	}

	/**
	 * True if the text, as made by {@link #createSignature}, is a valid signature of the data.
	 */
	public static boolean verifySignature(byte[] md, String text)
	{
		boolean res = false;
		// A null text, or one that doesn't split into exactly two parts, gives false without an
		// exception. split drops trailing empty strings, so "abc;" yields one part and fails.
		String[] parts = text == null ? new String[0] : text.split(";");
		if (parts.length == 2)
		{
			try
			{
				// The public key is rebuilt from parts[1] of the text itself. Malformed hex or key
				// bytes end in the catch and leave res false.
				PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(fromHexString(parts[1])));
				Signature signature = Signature.getInstance(SIGNATURE, SIGNATUREPROVIDER);
				signature.initVerify(key);
				signature.update(md);
				res = signature.verify(fromHexString(parts[0]));
			}
			catch (GeneralSecurityException | RuntimeException e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}
}
