package de.galrivio.sopas.firmwaredownload.div03.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connect logs in, so it has to come before dir, retrieveFile and storeFile, and disconnect also
 * logs out. File names passed in are plain names, not paths.
 */
public interface IFTPClient
{
	/**
	 * Connects to an FTP server and logs in with the given <code>aConfiguration</code>.
	 */
	void connect(IFTPConfiguration aConfiguration) throws IOException;

	/**
	 * Logout and disconnect from the FTP server.
	 */
	void disconnect() throws IOException;

	/**
	 * Returns an array of file names as non-null's.
	 * 
	 * @return file names as String array
	 */
	String[] dir() throws IOException;

	/**
	 * Downloads a file and writes it to the given <code>OutputStream</code>.
	 * 
	 * @param aFileName Must not contain a path.
	 * @param aOutputStream Output stream where the file has to go.
	 */
	void retrieveFile(String aFileName,
	                  OutputStream aOutputStream) throws IOException;

	/**
	 * Uploads a file to a server.
	 * 
	 * @param aLength File length
	 */
	void storeFile(InputStream aInputStream,
	               String aFileName,
	               int aLength) throws IOException;
}
