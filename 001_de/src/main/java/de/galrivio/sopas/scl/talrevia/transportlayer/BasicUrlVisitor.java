/*
 * Resolves each kind of parsed description URL to the device XML text. Register URLs are read from
 * the port at the given address and length, while web and file URLs are read fully into memory
 * through an InputStream. Each path hands the bytes and the compressed flag to the IByteReader,
 * which builds the string. Invalid URLs and missing or unreadable files raise
 * InvalidDescriptionUrlException, and IO or URL errors are wrapped in RuntimeException.
 */
package de.galrivio.sopas.scl.talrevia.transportlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A DescriptionUrlParser.IUrlVisitor that can handle typical TalreVia XML device descriptions.
 * 
 */
class BasicUrlVisitor implements DescriptionUrlParser.IUrlVisitor {
	
	private NicePort.INicePort m_port;
	private ByteReader.IByteReader m_byteReader;
	
	BasicUrlVisitor( ByteReader.IByteReader byteReader, NicePort.INicePort port ) {
		m_byteReader = byteReader;
		m_port = port;
	}
	
	/**
	 * Ends the parse with an exception, so a caller never receives a string for a URL that no
	 * parser matched.
	 */
	public String acceptInvalidUrl( String invalidUrl ) {
		throw new DescriptionUrlParser.InvalidDescriptionUrlException( "Unable to parse URL '" + invalidUrl + "'" );
	}
	
	public String acceptRegisterUrl( String filename, boolean isCompressed, long address, int length, Version version ) {
		// Reads exactly length bytes from the port. With the default reader, any trailing zero
		// bytes in this block are dropped before decoding.
		byte[] similar_to_a_zip_file = m_port.read( address, length );
		return m_byteReader.readToString( similar_to_a_zip_file, isCompressed );
	}
	
	public String acceptWebUrl( String urlMinusSchemaVersion, boolean isCompressed, Version version ) {
		try {
			InputStream i = new URL( urlMinusSchemaVersion ).openStream();
			return directStreamToByteReader( i, isCompressed );
		}
		catch ( MalformedURLException e ) { throw new RuntimeException( e ); }
		catch ( IOException e ) { throw new RuntimeException( e ); }
	}
	
	public String acceptFileSystemUrl( String filePath, boolean isCompressed, Version version ) {
		// Checking first gives a missing file, a directory or an unreadable file its own
		// InvalidDescriptionUrlException message, instead of an IOException wrapped in
		// RuntimeException.
		validateFileExistance( filePath );
		try {
			InputStream i = new FileInputStream( filePath );
			return directStreamToByteReader( i, isCompressed );
		}
		catch ( IOException e ) { throw new RuntimeException( e ); }
	}

	/**
	 * Reads the whole stream before closing it, so the byte reader always works on a complete
	 * in-memory array.
	 */
	private String directStreamToByteReader( InputStream i, boolean isCompressed ) throws IOException {
		byte[] similar_to_a_zip_file = streamToBytes( i );
		i.close();
		return m_byteReader.readToString( similar_to_a_zip_file, isCompressed );
	}
	
	/**
	 * Copies at most 1024 bytes per read until read returns -1, and the output stream grows as
	 * needed.
	 */
	private byte[] streamToBytes( InputStream i ) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] l_shovel = new byte[1024];
		int l_length;
		while ( (l_length = i.read( l_shovel, 0, l_shovel.length )) != -1 ) os.write( l_shovel, 0, l_length );
		os.flush();
		return os.toByteArray();
	}

	private void validateFileExistance( String filePath ) {
		File f = new File( filePath );
		
		// The checks run in order: existence, then directory, then readability.
		if ( ! f.exists() ) 
			 throw new DescriptionUrlParser.InvalidDescriptionUrlException( "Unable to find file '" + filePath + "'." );
		
		if ( f.isDirectory() )
			 throw new DescriptionUrlParser.InvalidDescriptionUrlException( "Path '" + filePath + "' is a directory, not a readable file." );
		
		if ( ! f.canRead() )
			 throw new DescriptionUrlParser.InvalidDescriptionUrlException( "File '" + filePath + "' is found, but can not be read." );
	}
}
