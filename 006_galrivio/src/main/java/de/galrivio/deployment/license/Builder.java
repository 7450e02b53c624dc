/*
 * Command-line tool for license files. main parses key=value arguments and either checks an
 * existing Permission's signature (-check) or builds a new one. Building gives the permission a
 * company RSA key pair and a license key, then writes it to the -out file. The company key pair is
 * derived from the company ID, or is random when the ID is empty. Before any option is read, main
 * loads the file named by the first argument and round-trips its stored company keys through
 * testKeys.
 */
package de.galrivio.deployment.license;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Builder
{
	private File _inFile; 
	
    public Builder(String filepath) {
    	_inFile = new File(filepath);
	}

	/**
	 * The company keys are stored on the permission before createLicenseKey calls calcMessage.
	 */
	private void build( String outfile ) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, IOException
    {
    	Permission permission = new Permission(_inFile);
    	
    	createCompanySecurity(permission);    
    	createLicenseKey(permission);

		Writer out = new PrintWriter(new File(outfile), "UTF-8");
    	
    	permission.write(out);
    }
    
    private void createCompanySecurity(Permission permission)
    {
    	String companyID = permission.getCompanyID();
    
    	KeyPair keypair = null;
    	
    	// With an empty ID the keys change on every run. The same non-empty ID always gives the
    	// same pair.
    	if ( companyID.isEmpty()) 
    		keypair = generateRandomKeyPair();
    	else 
    		keypair = generateDeterministicKeyPair(companyID); 
    	
    	// Stores the hex of the encoded keys. main reads them back as X.509 public and PKCS#8
    	// private keys.
    	permission.setPrivateCompanyKey(SecurityTools.toHexString(keypair.getPrivate().getEncoded()));
    	permission.setPublicCompanyKey(SecurityTools.toHexString(keypair.getPublic().getEncoded()));
    }
 
    /**
     * Builds a 512-bit RSA key from the two halves of a hash of the input, each used as the start
     * point of a prime search. A modulus of another bit length is only reported, and the key is
     * still returned. Returns null if the KeyFactory step fails.
     */
    private static KeyPair generateDeterministicKeyPair( String genIn)
    {
		// A SHA-512 digest is 64 bytes, so each half is 32 bytes, about a 256-bit start value.
		byte out[] = SecurityTools.getHash(genIn.getBytes(), "SHA-512" );
    	
    	int strength = 512;
    	int size = out.length;
    	int half = size / 2;
    	
    	byte pOrg[] = Arrays.copyOfRange (out, 0, half );
    	byte qOrg[] = Arrays.copyOfRange (out, half, size );
    	
    	BigInteger pIntOrg = new BigInteger(1, pOrg);
    	BigInteger qIntOrg = new BigInteger(1, qOrg);
    	
    	// The public exponent 65537.
    	BigInteger e = new BigInteger("10001", 16);
    	    	
    	BigInteger p = findPrime(pIntOrg, e);
    	BigInteger q = findPrime(qIntOrg, e);
    	
    	BigInteger m = p.multiply(q);
    	
    	int s = m.bitLength();
    	if ( s != strength )
    	{
    		System.out.println("modulo not strength enough; its "+s );
    	}
    	
    	BigInteger pSub1 = p.subtract(BigInteger.ONE);
    	BigInteger qSub1 = q.subtract(BigInteger.ONE);
    	
    	BigInteger phi = pSub1.multiply(qSub1);
    	
    	// modInverse needs gcd(e, phi) = 1, which findPrime ensures for p-1 and q-1.
    	BigInteger d = e.modInverse(phi);
    	
    	// CRT values as RSAPrivateCrtKeySpec expects them: d mod (p-1), d mod (q-1), and the
    	// inverse of q mod p.
    	BigInteger dP = d.remainder(pSub1);
    	BigInteger dQ = d.remainder(qSub1);
    	BigInteger qInv = q.modInverse(p);
    	
    	KeyPair pair = null;
    	
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			
			RSAPrivateCrtKeySpec prSpec = new RSAPrivateCrtKeySpec(m, e, d, p, q, dP, dQ, qInv);
			PrivateKey privateKey =	kf.generatePrivate(prSpec);
			
			RSAPublicKeySpec puSpec = new RSAPublicKeySpec(m, e);
			PublicKey publicKey = kf.generatePublic(puSpec);
			
			pair = new KeyPair(publicKey, privateKey);
			
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e1) {
			e1.printStackTrace();
		}
		
		return pair;
    }
    
    /**
     * Returns the first probable prime greater than in for which p-1 shares no factor with e. The
     * search only moves upward, so the same input always gives the same prime.
     */
    private static BigInteger findPrime( BigInteger in, BigInteger e )
    {
    	BigInteger p = in;
    	
    	do {
    		p = p.nextProbablePrime();
    	} while( p.mod(e).equals(BigInteger.ONE) || !p.isProbablePrime(100) || !e.gcd(p.subtract(BigInteger.ONE)).equals(BigInteger.ONE)) ;
    	
    	return p;
    }
    
	/**
	 * A fresh 512-bit pair seeded by SecureRandom on every call.
	 */
	private static KeyPair generateRandomKeyPair() 
	{
		KeyPairGenerator keyGen = null;
		
		try {
			keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(512, new SecureRandom());
		} catch( NoSuchAlgorithmException e){
			e.printStackTrace();
		}

		return keyGen.generateKeyPair(); 
	}
    
	/**
	 * Signs the permission's message bytes with SHA1withRSA from the SunRsaSign provider using a
	 * new random key pair. It stores "signatureHex;publicKeyHex" as the key. The private half is
	 * not kept, so only the public key can check the signature later.
	 */
	private void createLicenseKey( Permission permission ) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException
	{
		byte[] md = permission.calcMessage();
		
		KeyPair keyPair = generateRandomKeyPair();
		
		Signature signature = Signature.getInstance("SHA1withRSA", "SunRsaSign");

		signature.initSign( keyPair.getPrivate(), new SecureRandom());
		
		String key = SecurityTools.toHexString(keyPair.getPublic().getEncoded());

		signature.update(md);
		
		byte sigBytes[] = signature.sign();
		
		key = SecurityTools.toHexString(sigBytes) + ";" + key;
		
		permission.setKey(key);
	}
	
	/**
	 * Prints both primes, encrypts a fixed test string with the public key and decrypts it with
	 * the private key. It returns whether the bytes match. The private key must be an
	 * RSAPrivateCrtKey, or the cast throws.
	 */
	public static boolean testKeys( KeyPair pair )
	{
		boolean res = false;
		
		byte in[] = "Hallo Ich bin ein Test".getBytes();
		
		System.out.println(((RSAPrivateCrtKey)pair.getPrivate()).getPrimeP().toString(16));
		System.out.println(((RSAPrivateCrtKey)pair.getPrivate()).getPrimeQ().toString(16));
		
		byte cipherText[] = SecurityTools.RSAEncrypt(pair.getPublic(), in);
		byte out[] = SecurityTools.RSADecrypt(pair.getPrivate(), cipherText);
		
		res = Arrays.equals(in, out);
		
		System.out.println("KeysOK = "+res);
		return res;
	}
	
    /**
     * Loads the permission file given by -in and prints the result of checkKey.
     */
    private void test() {
    	Permission permission = new Permission(_inFile);
    	
    	System.out.println("Verify Signature : "+(permission.checkKey()?"is valid":"is corrupted"));
	}
    
	/**
	 * args[0] must name a permission file that holds company keys, even when -check is given.
	 * Arguments are then split at '='. For example, "-in=lic.txt" maps "-in" to "lic.txt" and
	 * "-check" maps to "". In "a=b=c" only "b" is kept.
	 */
	public static void main ( String args[]) {
		// read in keys from propertyfile
		Permission perm = Permission.buildWithFile(new File(args[0]));
		
		testKeys(
				new KeyPair(
				SecurityTools.getPublicKeyFromX509HexString(perm.getPublicCompanyKey()),
				SecurityTools.getPrivateKeyFromPKCS8HexString(perm.getPrivateCompanyKey())));	
    	
		Map<String,String> map = new HashMap<String,String>();

		for(String arg : args)
		{
			String key = "";
			String parts[] = arg.split("=");

			if ( parts.length > 1)
				key = parts[1];
			
			map.put(parts[0],key);
		}

		// Without -in the tool stops after the key test.
		if ( false == map.containsKey("-in")) {
			System.out.println("no license file found:");
			return;
		}
		
		Builder builder = new Builder(map.get("-in"));
		
		try {
			if ( map.containsKey("-check"))
				builder.test();
			else
				builder.build(map.get("-out"));
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException
				| SignatureException | IOException e) {

			e.printStackTrace();
		}
	}
}
