/*
 * Wraps caller streams so that data passing through them is Blowfish-encrypted or decrypted. Both
 * factory methods ask getCipher for a freshly initialised Cipher in the needed mode. The key spec
 * is built on the first call and kept in a static field for all later calls.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Helper-Class to decrypt and encrypt data according to Blowfish-Algorithm.
 * </p>
 * 
 */
final class Crypt
{
    private Crypt()
    {
    }

    /**
     * Null until the first getCipher call, then shared by every stream this class creates.
     */
    private static SecretKeySpec ms_skeySpec = null;

    /**
     * Return a CipherOutputStream which will encrypt all data that is written to the
     * returned <code>OutputStream</code>.
     * 
     * @param out
     *            The <code>OutputStream</code> the encrypted data will be written to.
     * @return A <code>CipherOutputStream</code>.
     * @throws GeneralSecurityException
     */
    static OutputStream createCryptingOutputStream( OutputStream out )
            throws GeneralSecurityException
    {
        // A CipherOutputStream writes its final block only when it is closed, so the caller must
        // close it to get complete output.
        return new CipherOutputStream( out, getCipher( Cipher.ENCRYPT_MODE ) );
    }

    /**
     * Return a CipherInputStream which will decrypt all data that is read from the
     * returned <code>InputStream</code>.
     * 
     * @param in
     *            The <code>InputStream</code> where the encrypted data is read from.
     * @return A <code>CipherInputStream</code>.
     * @throws GeneralSecurityException
     */
    static InputStream createDecryptingInputStream( InputStream in )
            throws GeneralSecurityException
    {
        // Data read from the returned stream has already been decrypted.
        return new CipherInputStream( in, getCipher( Cipher.DECRYPT_MODE ) );
    }

    private static Cipher getCipher( int mode ) throws GeneralSecurityException
    {
        if( ms_skeySpec == null ) // encryption key is NOT initialized
        {

            // cryptography Blowfish algorithm
            byte[] l_raw = createKeyBytes( 15 );

            ms_skeySpec = new SecretKeySpec( l_raw, "Blowfish" );
        }
        // The transformation names only the algorithm, so the provider's default mode and padding
        // apply.
        Cipher l_cipher = Cipher.getInstance( ms_skeySpec.getAlgorithm() );
        // A new Cipher is made per stream because a Cipher keeps state while working; sharing one
        // between streams would mix their data.
        l_cipher.init( mode, ms_skeySpec );
        return l_cipher;
    }

    private static byte[] createKeyBytes( int seed )
    {
        // The array length is the seed modulo 8, so the seed 15 passed above gives 7 bytes.
        byte[] key = new byte[seed % 8];
        // placeholder key material
        return key;
    }

}
