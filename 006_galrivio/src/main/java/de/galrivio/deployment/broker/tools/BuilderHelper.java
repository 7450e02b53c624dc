/*
 * Copies a stream into a temporary file that is deleted when the JVM exits, and returns that file.
 * A null stream gives null. If the copy itself fails, the partly written file is still returned.
 */
package de.galrivio.deployment.broker.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BuilderHelper {

	public static File toFile( InputStream instream ){
		return toFile( instream , ".cid" );
	}
	
	public static File toFile( InputStream instream , String ext ){
		java.io.File tmpFile =null;
		try {
			if( instream != null ){
				tmpFile = java.io.File.createTempFile( "any" , ext );
				tmpFile.deleteOnExit();
			    java.nio.file.Files.copy( instream , tmpFile.toPath() , java.nio.file.StandardCopyOption.REPLACE_EXISTING);							
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return tmpFile;
	}
}
