/*
 * Chooses a Validator for a key file by reading the file's first four bytes.
 */
package de.galrivio.deployment.packformat.keyvalidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ValidatorBuilder
{
	static Validator build(File fileIn){
		Validator out=null;
		// Paths that are not .key files, and I/O errors, give NoValidator. A .key file shorter
		// than four bytes, or with neither marker, gives null.
		if (fileIn.isFile() && fileIn.getName().endsWith(".key")){
			try {
				byte buffer[] = new byte[4];
				InputStream is = new FileInputStream(fileIn);
				int size=is.read(buffer);
				is.close();
				if (size==buffer.length){
					// Legacy keys are recognised by the first two bytes; otherwise the four bytes
					// are decoded as text in the platform default charset.
					if (buffer[0]==0x55 && buffer[1]==(byte)0xaa) {
						// alte keys
						out = new LegacyValidator(fileIn);
					}
					else if ((new String (buffer)).equals("nkey")){
						// nkeys
						out = new NewKeyValidator(fileIn);
					}
				}
			} catch (IOException e) {
				out = new NoValidator();
				e.printStackTrace();
			}
		}
		else{
			out = new NoValidator();
		}
		return out;
	}
	
	public static void main(String[] args) {

	}
}
