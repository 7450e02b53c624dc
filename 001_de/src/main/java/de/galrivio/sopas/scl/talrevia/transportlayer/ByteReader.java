/*
 * Turns raw description bytes into a String. The default reader puts a ZIP stage in front of a
 * UTF-8 decoder. Compressed input is first checked to hold exactly one file entry; that entry is
 * extracted in full and passed on as uncompressed. Uncompressed input goes straight to the
 * decoder, which drops trailing zero bytes before decoding.
 */
package de.galrivio.sopas.scl.talrevia.transportlayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Knows how to turn bytes into a TalreVia xml device description.
 * 
 *   - Takes care of UTF-8 parsing.
 *   - Handles ZIP files.
 *
 */
public class ByteReader {
	
	/**
	 * Creates a good default ByteReader.
	 */
	public static IByteReader defaultReader() {
		// The order matters: Utf8Reader rejects compressed input, so it sits behind ZipReader,
		// which always passes false.
		return new ZipReader( 
				  new Utf8Reader() );
	}
	
	public interface IByteReader {
		String readToString( byte[] similar_to_a_zip_file, boolean isCompressed );
	}
	
	private static class Utf8Reader implements ByteReader.IByteReader {
		
		private final Charset m_charset = Charset.forName( "UTF-8" );
		
		/**
		 *  Trailing null bytes are stripped before decoding, so they do not end up in the String.
		 */
		public String readToString( byte[] bytes, boolean isCompressed ) {
			if ( isCompressed ) throw new UnsupportedOperationException( "This class can only deal with unzipped content" );
			
			int l_length = getLengthWithoutNullTerminations( bytes );
			return new String( bytes, 0, l_length, m_charset ); 
		}

		/**
		 * Scans back from the end. For example, {0x41,0x42,0,0} gives 2 and decodes to "AB", while
		 * an empty array or one of all zeros gives 0 and the empty string.
		 */
		private int getLengthWithoutNullTerminations( byte[] bytes ) {
			int ln = bytes.length;
			while ( ln > 0 && bytes[ln - 1] == 0 ) ln--;
			return ln;
		}
	}
	
	private static class ZipReader implements IByteReader {
		
		private IByteReader m_unzippedReader;
		
		public ZipReader( IByteReader unzippedReader ) {
			m_unzippedReader = unzippedReader;
		}
		
		public String readToString( byte[] bytes, boolean isCompressed ) {
			byte[] l_unzippedBytes = isCompressed ? unzip( bytes ) : bytes;
			return m_unzippedReader.readToString( l_unzippedBytes, false );
		}
		
		private byte[] unzip( byte[] bytes ) {
			try {
				// The archive is parsed twice, once to check its shape and once to extract. Each
				// pass uses a fresh stream over the same bytes.
				validateZipArchiveContent( bytes );
				return	extractFirstEntry( bytes );
			}
			catch ( IOException e ) { throw new RuntimeException( e ); }
		}
		
		private void validateZipArchiveContent( byte[] bytes ) throws IOException {
			ZipInputStream zs = asZipStream( bytes );
			ZipEntry ze = zs.getNextEntry();

			// protectFrom throws on a null entry before the next line calls isDirectory, so ze is
			// never null there.
			protectFrom( ze == null, "No file found in compressed data." );
			protectFrom( ze.isDirectory(), "Compressed data contains directory." );
			// Asking for a second entry confirms that the archive holds exactly one file.
			protectFrom( zs.getNextEntry() != null, "Multiple entries found in compressed data. Do not know what to do." );
			
			zs.close();
		}

		private ZipInputStream asZipStream( byte[] bytes ) {
			return new ZipInputStream( new ByteArrayInputStream( bytes ) );
		}
		
		private byte[] extractFirstEntry( byte[] bytes ) throws IOException {
			ZipInputStream zs = asZipStream( bytes );
			ZipEntry l_firstEntry = zs.getNextEntry();
			
			// The declared uncompressed size fixes the buffer size. If the entry inflates to more
			// than that, bb.put throws BufferOverflowException.
			int l_size = getSafeSize( l_firstEntry );
			ByteBuffer bb = ByteBuffer.allocate( l_size );
			readFromStreamToBuffer( zs, bb );
			
			zs.close();
			
			// Fewer bytes than declared leave room in the buffer and raise this error, so a
			// returned array is always completely filled.
			protectFrom( bb.hasRemaining(), 
					"File not completely consumed. Has read " + bb.position() 
					+ " for compressed file '" + l_firstEntry.getName() + "'"
					+ " of total size " 
					+ l_size + "."  );
			
			// The heap buffer's backing array has exactly l_size bytes.
			return bb.array();
		}

		private int getSafeSize( ZipEntry ze ) {
			long l_size = ze.getSize();
			
			protectFrom( l_size > Integer.MAX_VALUE, 
					"Can not handle file size " + l_size + " > " + Integer.MAX_VALUE + " for compressed file '" + ze.getName() + "'." );

			// An unrecorded size, which getSize reports as -1, is rejected here.
			protectFrom(l_size  < 0,
					"Can not handle file size " + l_size + " < 0 for compressed file '" + ze.getName() + "'." );

			return (int) l_size;
		}

		private void readFromStreamToBuffer( InputStream is, ByteBuffer bb ) throws IOException {
			int l_bytesRead = 0;
			byte[] l_shovel = new byte[1024];
			while ( (l_bytesRead = is.read( l_shovel ) ) != -1 ) bb.put( l_shovel, 0, l_bytesRead );
		}
		
		private void protectFrom( boolean isAProblem, String errorMessage ) { if ( isAProblem ) throw new RuntimeException( errorMessage ); }
	}
}
