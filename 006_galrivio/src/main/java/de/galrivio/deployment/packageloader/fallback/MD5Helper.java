/*
 * Folds the MD5 digest of a string into a single nonzero long, using one shared MessageDigest that
 * is created lazily.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.div05.firmwaredownload.standalone.CryptException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MD5Helper 
{
	protected static Logger  _log = Logger.getLogger(MD5Helper.class.getName());

	protected static MessageDigest md5;

	/**
	 * Reads a byte as unsigned; for example, -1 gives 255.
	 */
	protected static long byteToLong(byte value)
	{
		if(value<0)
		{
			return 256 + value;
		}
		return value;
	}
	protected static void initialize() throws CryptException
	{
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException ex)
		{
			_log.log(Level.SEVERE,"Error initializing the MessageDigest: " + ex.getMessage());

			throw new CryptException(ex.toString());
		}
	}
	/**
	 * Synchronized because every caller shares the static digest, which reset clears before each
	 * use. A null message throws CryptException.
	 */
	public static synchronized long calcMD5(String message) throws CryptException
	{
		if(null == md5)
		{
			initialize();
		}
		
		if(!(null==message))
		{
			md5.reset();
			 // getBytes uses the platform default charset, so the hash of non-ASCII text depends
			 // on that charset.
			 byte[] bmessage = message.getBytes();
			
			md5.update(bmessage);
			byte[] digest = md5.digest();
			long hash_1=0;
			long hash_2=0;
			long hash_3=0;
			long hash_4=0;

			{

				// Each group of four digest bytes forms a little-endian 32-bit value. The four
				// values are then XORed, so the result fits in 32 bits.
				for(int i=0;i<4;++i)
				{
					long shift = 1L<<(i*8);
					hash_1 += byteToLong(digest[i  ])*shift;
					hash_2 += byteToLong(digest[i+4])*shift;
					hash_3 += byteToLong(digest[i+8])*shift;
					hash_4 += byteToLong(digest[i+12])*shift;
				}
			}

			long hash_short = hash_1 ^ hash_2 ^ (hash_3 ^ hash_4);
			// Results of 0 and 2 are remapped to 1 and 3.
			if(0L == hash_short)
				hash_short = 1L;
			else if(2L == hash_short)
				hash_short = 3L;
			return hash_short;
		}
		throw new CryptException("no password given");
	}

}
