/*
 * Checked exception for failed cryptographic operations; callers must handle or declare it, and it
 * carries only message and cause.
 */
package de.galrivio.sopas.framework.common;

/**
 * Encryption, decryption or hashing failed.
 */
public class CryptException extends Exception
{
    public CryptException()
    {
        super();
    }

    public CryptException(String message)
    {
        super(message);
    }

    public CryptException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CryptException(Throwable cause)
    {
        super(cause);
    }
}
