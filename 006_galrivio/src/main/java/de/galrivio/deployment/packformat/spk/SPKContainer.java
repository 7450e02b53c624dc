/*
 * Maps a package's fixed entry layout onto a zip container. The description goes under one of two
 * names depending on encryption, control files go under control/ and unit files under packages/.
 * The description bytes stored in the archive are also signed, and the signature is kept as the
 * archive comment. Reading the description tries the plain name first and otherwise decrypts the
 * encrypted one.
 */
package de.galrivio.deployment.packformat.spk;

import de.galrivio.deployment.license.SecurityTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

public class SPKContainer extends ZipContainer
{
	private static final String DESCRIPTIONFILE = "desc.xml";
	private static final String ENCRYPTEDDESCRIPTIONFILE = "encdesc.xml";
	private static final String CONTROLFOLDER = "control/";
	private static final String PACKAGESFOLDER = "packages/";

	public SPKContainer(File zipFile)
	{
		super(zipFile);
	}

	public void insertDescription(SPKDescriptionFile fwxDescription, boolean encryptedDescription)
	{
		try {
			File descFile = File.createTempFile("desc", "xml");
			fwxDescription.write(descFile);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Exactly one of the two description entries is written, which is what lets
			// getDescription test the plain name first.
			if(encryptedDescription){ // maybe encrypt it
				SecurityTools aesTools=SecurityTools.create(SecurityTools.DEFAULT);
				File out=aesTools.cryptAES(descFile, SecurityTools.DEFAULT);
				insert(out, ENCRYPTEDDESCRIPTIONFILE);
				
				// copy to signing stream
				Files.copy(out.toPath(), outStream);

			}else{
				insert(descFile, DESCRIPTIONFILE);
				// copy to signing stream
				Files.copy(descFile.toPath(), outStream);
			}
			// generate signature... over the file/stream come from
	        byte[] md = outStream.toByteArray();
			if(outStream!=null && md.length>0){
		        String signature = SecurityTools.createSignature(md);
		        setComment(signature);
			}

			descFile.delete();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(e);
		} catch (SignatureException e) {
			throw new RuntimeException(e);
		} 

	}

	public void insertControlFile(File file)
	{
		insertControlFile(file, file.getName());
	}

	public void insertControlFile(File file, String name)
	{
		insert(file, CONTROLFOLDER + name);
	}

	public InputStream getControlFileStream(String name)
	{
		return getStream(CONTROLFOLDER + name);
	}

	public void insertUnit(File file, String name)
	{
		insert(file, PACKAGESFOLDER + name);
	}

	public SPKDescriptionFile getDescription()
	{
		InputStream instream = getStream(DESCRIPTIONFILE);
		// A null stream for the plain name is taken to mean the description was stored encrypted.
		if(instream==null){
			SecurityTools aesTool=SecurityTools.create(SecurityTools.DEFAULT);
			instream = aesTool.decryptAESStreamFilter(getStream(ENCRYPTEDDESCRIPTIONFILE),SecurityTools.DEFAULT);
		}
		return SPKDescriptionFile.open(instream);
	}
	
	public InputStream getStreamForPackage(String pack)
	{
		return super.getStream(PACKAGESFOLDER + pack);
	}
}
