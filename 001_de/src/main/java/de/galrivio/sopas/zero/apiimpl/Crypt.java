/*
 * Encrypts and decrypts byte arrays and streams with Blowfish, using one key that is derived on
 * first use and then kept in a static field. Every operation asks getCipher for a freshly
 * initialised Cipher, so no cipher state is shared between calls or streams.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.fileformat.standard.core.CryptException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypt for CP1.
 * 
 */
public final class Crypt
{
  /**
   * Null until the first getCipher call builds it. Afterwards the same key serves both directions,
   * which is what lets decrypt read data produced by encrypt.
   */
  private static SecretKeySpec ms_skeySpec = null;


  private Crypt()
  {
  }


  /**
   * Creates a crypting {@link OutputStream}.
   * 
   * @param out
   * @return A crypting {@link OutputStream}
   * @throws CryptException
   */
  public static OutputStream createCryptingOutputStream(OutputStream out) throws CryptException
  {
    try
    {
      // The returned stream encrypts what is written to it; the final block is written only when
      // the stream is closed.
      return new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE));
    }
    catch (Exception e)
    {
      throw new CryptException("ERR.CRYPT_DECRYPTING_1");
    }
  }


  /**
   * Create a decrypting {@link InputStream}.
   * 
   * @param in
   * @return A decrypting {@link InputStream}
   * @throws GeneralSecurityException
   */
  public static InputStream createDecryptingInputStream(InputStream in) throws GeneralSecurityException
  {
    // Setup failures here are not wrapped and reach the caller as GeneralSecurityException.
    return new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE));
  }


  /**
   * Creates a new {@link Cipher} eiter in Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * 
   * @param mode
   * @return A {@link Cipher}
   * @throws GeneralSecurityException
   */
  private static Cipher getCipher(int mode) throws GeneralSecurityException
  {
    if (ms_skeySpec == null)
    {
      byte[] l_raw = buildKey(15);
      ms_skeySpec = new SecretKeySpec(l_raw, "Blowfish");
    }

    // Only the algorithm name is given, so mode and padding are the provider's defaults, the same
    // in both directions.
    Cipher l_cipher = Cipher.getInstance(ms_skeySpec.getAlgorithm());
    l_cipher.init(mode, ms_skeySpec);

    return l_cipher;
  }


  /**
   * Encrypts the given data using black magic.
   * 
   * @param data
   * @return Crypted data
   * @throws CryptException
   */
  public static byte[] encrypt(byte[] data) throws CryptException
  {
    try
    {
      // The whole array is processed in one doFinal call; any failure becomes a CryptException
      // carrying only a message key, without the cause.
      return getCipher(Cipher.ENCRYPT_MODE).doFinal(data);
    }
    catch (Exception e)
    {
      throw new CryptException("ERR.CRYPT_ENCRYPTING_1");
    }
  }


  /**
   * Decrypts the given data using black magic.
   * 
   * @param data
   * @return Decrypted data
   * @throws CryptException
   */
  public static byte[] decrypt(byte[] data) throws CryptException
  {
    try
    {
      return getCipher(Cipher.DECRYPT_MODE).doFinal(data);
    }
    catch (Exception e)
    {
      throw new CryptException("ERR.CRYPT_DECRYPTING_1");
    }
  }


  // Derives the fixed key bytes from the given seed.
  private static byte[] buildKey(int seed)
  {
    // The length is seed % 8, so buildKey(15) yields 7 bytes. With that seed the computed indices
    // are 2, 4, 5 and 6, which together with 0, 1 and 3 fill every slot.
    byte[] key = new byte[seed % 8];

    key[0] = (byte)(Math.pow(2, 7) / 2 - 142);
    key[1] = (byte)(Math.pow(2, 6) - Math.pow(2, 2));
    key[(int)Math.pow(2, seed / 15)] = (byte)-Math.sqrt((int)Math.pow(49, 2));
    key[3] = (byte)(6 * 6);
    key[(int)Math.pow(2, 2)] = (byte)(6 * seed + 7);
    // This line reads key[3] and the next one reads key[0], so both must stay after the lines that
    // set those slots.
    key[(int)(seed / 3)] = (byte)(Math.sqrt(4) - 10 + key[3]);
    key[(int)(Math.pow(2, 3) - Math.sqrt(4))] = (byte)(key[0] + seed - 5);

    return key;

  }
}
