/*
 * Blowfish encryption for stored parameter data. Every entry point takes a fresh Cipher from
 * getCipher, which builds the shared SecretKeySpec from createKey on first use and reuses it
 * afterwards. Byte arrays are handled in one doFinal call, and streams are wrapped in
 * CipherOutputStream or CipherInputStream. decrypt(String) first turns an offset hex text into
 * bytes. Failures are mostly reported as CryptException carrying a message key rather than the
 * cause.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.fileformat.standard.core.CryptException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Diese Klasse liefert Methoden zur Verschlüsselung der Parameterdaten..
 */
final class Crypt {
	/**
	 * Created lazily by getCipher and then shared by every later call.
	 */
	private static SecretKeySpec ms_skeySpec = null;

	/** private constructor */
	private Crypt() {
	}

	// ---------------------------------------------------------------------------

	public static OutputStream createCryptingOutputStream(OutputStream out) throws CryptException {
		try {
		    // Closing the returned stream is what writes the final cipher block, so callers must
		    // close it.
		    return new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE));
		} catch (Exception e) {
			throw new CryptException("ERR.CRYPT_DECRYPTING_1");
		}
	}


	// ---------------------------------------------------------------------------

	static InputStream createDecryptingInputStream(InputStream in) throws GeneralSecurityException {
	    // Security exceptions raised while building the cipher reach the caller unchanged, unlike
	    // the other entry points.
	    return new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE));
	}

	
	// ---------------------------------------------------------------------------
    
    private static Cipher getCipher(int mode) throws GeneralSecurityException {
        if (ms_skeySpec == null) {
            byte[] l_raw = createKey();
            ms_skeySpec = new SecretKeySpec(l_raw, "Blowfish");
        }
        
        // A new Cipher per call keeps each stream or array operation independent; only the key
        // spec is shared.
        Cipher l_cipher = Cipher.getInstance(ms_skeySpec.getAlgorithm());
        l_cipher.init(mode, ms_skeySpec);
        return l_cipher;
    }
    
	// ---------------------------------------------------------------------------

	/**
	 * Verschlüsselt die übergebenen Daten.
	 * 
	 * @param richdata
	 *            zu verschlüsselnde Daten
	 * @return verschlüsselte Daten
	 * @throws CryptException 
	 */
	public static byte[] encrypt(final byte[] richdata) throws CryptException {
		try {
			// The whole array is encrypted in a single doFinal; any failure becomes a
			// CryptException with a message key, and the original exception is not attached.
			return getCipher(Cipher.ENCRYPT_MODE)
					.doFinal(richdata);
		} catch (Exception e) {
			throw new CryptException("ERR.CRYPT_ENCRYPTING_1");
		}
	}

	// ---------------------------------------------------------------------------

	/**
	 * Entschlüsselt die übergebenen Daten
	 * 
	 * @param cg
	 *            verschlüsselte Daten
	 * @return entschlüsselte Daten
	 * @throws CryptException Exception wird geworfen, was durchdie caller behandelt werden muss
	 */
	public static byte[] decrypt(final byte[] cg)
			throws CryptException {
		try {
			// A wrong key or damaged data ends here in a CryptException without the original
			// cause.
			return getCipher(Cipher.DECRYPT_MODE).doFinal(cg);
		} catch (Exception e) {
			throw new CryptException("ERR.CRYPT_DECRYPTING_1");
		}
	}

	// ---------------------------------------------------------------------------

	/**
	 * Liefert das Schlüsselmaterial für den Blowfish-Schlüssel.
	 * 
	 * @return der Schlüssel
	 */
	private static byte[] createKey() {
		// placeholder key material
		return "CHANGE_ME_KEY".getBytes(StandardCharsets.US_ASCII);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Entschlüsselt eine Zeichenkette
	 * 
	 * @param cg
	 *            verschlüsselte Zeichenkette
	 * @return Entschlüsselte Zeichenkette
	 * @throws CryptException Exception wird geworfen, was durchdie caller behandelt werden muss
	 */
	public static String decrypt(final String cg) throws CryptException {
		// Expects an even-length text of upper-case hex digits; with an odd length the last pair
		// reads past the end of the array.
		byte[] cgb = cg.getBytes();
		byte[] cgb2 = new byte[cgb.length / 2];

		int help1;
		int help2;
		for (int i = 0; i < cgb.length; i += 2) {

			if (cgb[i] >= 'A' && cgb[i] <= 'F')
				help1 = cgb[i] - 65 + 10;
			else
				help1 = cgb[i] - 48;

			if (cgb[i + 1] >= 'A' && cgb[i + 1] <= 'F')
				help2 = cgb[i + 1] - 65 + 10;
			else
				help2 = cgb[i + 1] - 48;
			// Each pair gives a value from 0 to 255, which is shifted down by 128 into the signed
			// byte range, e.g. "FF" gives 255-128 = 127, "80" gives 0 and "00" gives -128.
			cgb2[i / 2] = (byte) (help1 * 16 + help2 - 128);
		}

		byte[] result = decrypt(cgb2);
		try {
			// The decrypted bytes are read as UTF-8 text.
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException l_uee) {
			throw new CryptException(l_uee);
		}

	}
}
