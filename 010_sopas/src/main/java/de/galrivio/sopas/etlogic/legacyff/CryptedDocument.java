/*
 * Keeps a DOM document that is saved as XML, optionally encrypted with Crypt and protected by a
 * CRC32 value in a 19-digit CheckSum field inside the XML text. writeToStream serialises the DOM
 * with a transformer shared by all instances, fills in the checksum, then encrypts or writes the
 * bytes. loadFromStream reads the whole input and decrypts it unless it starts with the UTF-8 XML
 * declaration. It then verifies the checksum and parses, retrying once through XMLFilterReader.
 * Finally it checks the file version against the one subclasses set with setRequiredVersion.
 * getDecryptedStream and loadFromDecryptedStream split these load steps for callers that decrypt
 * separately.
 */
package de.galrivio.sopas.etlogic.legacyff;

import com.google.common.io.ByteStreams;

import de.galrivio.sopas.fileformat.standard.core.CryptException;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.fileformat.standard.core.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Bearbeitung eines XML-Dokument, welches verschlüsselt gespeichert wird
 * 
 */
@SuppressWarnings({"PMD.ShortClassName"})
public abstract class CryptedDocument {

    // Encrypted documents longer than this (2,000,000 bytes) go through a cipher stream in
    // BLOCKSIZE pieces instead of being copied and encrypted as one array.
    private static final int MIN_SIZE_FOR_STREAM_BASED_WRITING = 1000 * 2000;
    
    /** Logger */
    protected static final Logger LOG = Logger.getLogger(CryptedDocument.class.getName());
	
	/** Blocksize für das Lesen und Schreiben der Datei (wegen Verschlüsselung) */
	private static final int BLOCKSIZE = 4 * 1024;

	// Replaced by the parsed document on every successful load.
	protected Document m_doc; // das DOM-Document

	/** Flag gibt an, ob das Dokument verschlüsselt abgespeichert werden soll */
	private boolean m_encrypted = true;
	
	/** Flag gibt an, ob die XML-Prüfsumme geprüft werden soll */
	private boolean m_checkChecksum = true;

	/** Für die Übertragung der Daten auf ein File/Stream */
	private static Transformer ms_transformer = null;
	
	// checkVersion compares this with the root's VersionFile attribute; it stays null unless a
	// subclass sets it.
	private String m_requiredVersion;

	/** Schema zum validieren der Eingabedaten
	 * 
	 */
	private final String m_schema;

	
	/** Konstruktor
	 * 	ACHTUNG: Die XML-Schemageladung und Validierung findet nur bei Verwendung des Konstruktors 
	 *  mit Parameter statt.
	 * 
	 */
	public CryptedDocument() {
		// With no schema, createDocumentBuilder logs a warning and builds a non-validating
		// builder.
		this(null);
	}


	/** Konstruktor
	 * 	ACHTUNG: Die XML-Schemageladung und Validierung findet nur statt, wenn ein Schema
	 *  übergeben wird.
	 * @param schema
	 */
	public CryptedDocument(final String schema) {
		 m_schema = schema;
		
		// The transformer is static, so the first instance creates it and every later instance and
		// every writeToStream call share it.
		if (ms_transformer == null) {
			// Nur laden, wenn noch nicht vorhanden.
			final TransformerFactory l_transformerFactory = TransformerFactory.newInstance();
			try {
				ms_transformer = l_transformerFactory.newTransformer();

			} catch (TransformerConfigurationException e) {
				LOG.log(Level.SEVERE, "Cannot configure Transformer");
				// Construction fails outright when no transformer can be made, since writeToStream
				// depends on it.
				throw new RuntimeException();
			}
		}

		// Starts with an empty document, so getDOM never returns null before a load.
		m_doc = createDocumentBuilder(m_schema).newDocument();
	}

	// ---------------------------------------------------------------------------
	/**
	 * Erzeugt einen DocumentBuilder, welcher das Schema nutzt.
	 * 
	 * @return Der erzeugte DocumentBuilder
	 */
	private final DocumentBuilder createDocumentBuilder(final String schema) {
		DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();

		if (schema != null) {
			try {
            // This property maps the namespace to the given schema file; a factory that does not
            // know it throws IllegalArgumentException, and validation then stays off.
            l_dbf.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation",
                    "http://www.galrivio.de " + schema);

            // Namespace awareness and validation are switched on only after the property has been
            // accepted.
            l_dbf.setNamespaceAware(true);
            l_dbf.setValidating(true);
        } catch (IllegalArgumentException l_e) {
        	LOG.log(Level.WARNING, "Schema validation is disabled");
        }
		} else {
			LOG.log(Level.WARNING, "Schema validation is disabled");
		}

		// Keine externen Entities auflösen
		try {
			// Both entity features are turned off whether or not a schema is used; if the factory
			// rejects them, only a warning is logged.
			l_dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			l_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException l_e) {
			LOG.log(Level.WARNING, "Cannot disable external entities");
		}

		try {
            return l_dbf.newDocumentBuilder();
        } catch (ParserConfigurationException l_e) {
            throw new RuntimeException("Cannot create xml DocumentBuilder");
        }
	}

	/**
	 * Liefert das DOM-Document
	 * 
	 * @return DOM-Document
	 */
	public Document getDOM() {
		return m_doc;
	}

	// ---------------------------------------------------------------------------

	/** Prüfe, ob das Dokument verschlüsselt abgespeichert werden soll */
	public boolean isEncrypted() {
		return m_encrypted;
	}

	// ---------------------------------------------------------------------------

	/** Ändere den Status des Verschlüsselungsflag */
	public void setEncrypted(final boolean encrypted) {
		m_encrypted = encrypted;
	}

	// ---------------------------------------------------------------------------

	public void checkVersion() throws DocumentFormatException {
		// Version der Datei ist auf dem Root-Element
		final Element l_root = m_doc.getDocumentElement();
		// Read from the root element, so a document with a root must have been built or loaded
		// before this is called.
		final String l_fileVersion = l_root.getAttribute("VersionFile");

		// The required version goes first and the file's version second; a rejected pair becomes a
		// DocumentFormatException with a message key.
		if (!VersionInfo.isVersionValid(getRequiredVersion(), l_fileVersion)) {
			throw new DocumentFormatException("DOCUMENT_WRONG_VERSION_2");
		}		
	}

	// ---------------------------------------------------------------------------
	private static class MyByteArrayOutputStream extends ByteArrayOutputStream {
		/**
		 * Hands out the live buffer without copying so setCheckSum can patch it in place; only the
		 * first getActualLength() bytes are valid, and the rest is spare capacity.
		 */
		public byte[] getInternalBytes() {
			return buf;
		}
		
		public int getActualLength() {
			return count;
		}

		/**
		 * Vergrößert den Puffer in Schritten von mindestens 1000 KB.
		 */
		@Override
		public synchronized void write(int b) {
			final int newcount = count + 1;
			if (newcount > buf.length) {
				// The new length is max(old length + 1,024,000, needed), e.g. a full 32-byte
				// buffer grows to 1,024,032 bytes.
				buf = java.util.Arrays.copyOf(buf, Math.max(buf.length + 1000 * 1024, newcount));
			}
			buf[count] = (byte)b;
			count = newcount;
		}
		
		/**
		 * Vergrößert den Puffer in Schritten von mindestens 1000 KB.
		 */
		@Override
		public synchronized void write(byte b[], int off, int len) {
		    // The last clause catches int overflow of off + len.
		    if ((off < 0) || (off > b.length) || (len < 0) ||
		        ((off + len) > b.length) || ((off + len) < 0)) {
		        throw new IndexOutOfBoundsException();
		    } else if (len == 0) {
		    	return;
		    }
		    int newcount = count + len;
		    if (newcount > buf.length) {
		    	buf = java.util.Arrays.copyOf(buf, Math.max(buf.length + 1000 * 1024, newcount));
		    }
		    System.arraycopy(b, off, buf, count, len);
		    count = newcount;
		}
	}
	
	/**
	 * Schreibe das XML-Doc in einen Stream. Bei bedarf wird verschlüsselt.
	 * 
	 * @param stream
	 *            Zielstream
	 */
	public void writeToStream(final OutputStream stream) throws IOException, CryptException {
		// The XML is serialised into a private buffer first because the checksum must be computed
		// over the complete text before anything reaches the target stream.
		MyByteArrayOutputStream l_xmlStream = new MyByteArrayOutputStream();

		final DOMSource l_source = new DOMSource(m_doc);
		final StreamResult l_result = new StreamResult(l_xmlStream);
		try {
			ms_transformer.transform(l_source, l_result);
		} catch (TransformerException l_te) {
	        throw new IOException("Cannot transform DOM to XML.");
	    }

		// Using the internal buffer lets setCheckSum overwrite the digits in place, and the later
		// toByteArray copies include that change.
		byte[] l_xmlData = l_xmlStream.getInternalBytes();
		int l_length = l_xmlStream.getActualLength();
		// The boolean result is ignored: a document without a CheckSum field is written unchanged,
		// and loading it later fails verification.
		setCheckSum(l_xmlData, l_length);

		// Bei bedarf wird verschlüsselt
		if (m_encrypted) {
			// Example: 3,000,000 bytes go through the cipher stream in 733 writes, 732 of 4096
			// bytes and a last one of 1,728.
			if (l_length > MIN_SIZE_FOR_STREAM_BASED_WRITING) {
				OutputStream l_cryptingStream = Crypt.createCryptingOutputStream(stream);
				for (int i = 0; i < l_length; i += BLOCKSIZE) {
					l_cryptingStream.write(l_xmlData, i, Math.min(BLOCKSIZE, l_length - i));
				}
				l_cryptingStream.flush();
				// Closing finishes the encryption with the final block and also closes the target
				// stream, while the other two paths leave the stream open.
				l_cryptingStream.close();
			} else {
				// Copies exactly the used bytes before encrypting them as one array.
				l_xmlData = l_xmlStream.toByteArray();
				l_xmlData = Crypt.encrypt(l_xmlData);
				stream.write(l_xmlData);
			}
		} else {
			l_xmlData = l_xmlStream.toByteArray();
			stream.write(l_xmlData);
		}
	}
	

	// ---------------------------------------------------------------------------

	/**
	 * Lade das XML-Doc von einem Stream. Bei bedarf wird entschlüsselt
	 * 
	 * @param stream
	 * @throws DocumentFormatException 
	 * @throws IOException 
	 * @throws CryptException 
	 */
	public void loadFromStream(final InputStream stream)
			throws IOException, CryptException, DocumentFormatException {
		// TODO: Diese Implementierung zieht die gesamte Datei in
		// einen byte-Array, was die Verwendung von Streams aufhebt. Aber um
		// das CRC-Feld korrekt setzen und prüfen zu können MUSS über die
		// ganze Datei gelesen werden.

		// Datei komplett in Byte-Array einlesen.
		byte[] l_fileData = ByteStreams.toByteArray(stream);
		// The whole input is read and the source is closed before any check, because the checksum
		// covers the entire file.
		stream.close();

		// Fewer than 40 bytes could not hold the 40-character prefix tested below.
		if (l_fileData.length < 40) {
			throw new DocumentFormatException("FILE_TOO_SHORT");
		}
		
		// Bei bedarf: Datei.Byte-Array entschlüsseln.
		if (!new String(l_fileData, 0, 40).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"")) {
			l_fileData = Crypt.decrypt(l_fileData);
		}

		// Prüfsumme prüfen
		if (m_checkChecksum) {
			// verifyChecksum zeroes the field only for the calculation and restores it, so the
			// bytes parsed below still carry the stored checksum.
			if (!verifyChecksum(l_fileData)) {
				throw new DocumentFormatException("TXT.FILE_CHECKSUM_ERROR");
			}
		}

		// A fresh builder per load applies the same schema and entity settings as the constructor.
		DocumentBuilder l_documentBuilder = createDocumentBuilder(m_schema);
		
        // Errors and warnings reported to this handler are only logged, so validation problems
        // alone do not abort the load.
        l_documentBuilder.setErrorHandler(new org.xml.sax.ErrorHandler() {
            @Override
            public void error(SAXParseException ex) {
                LOG.log(Level.WARNING, "Parse-Error: {0}", ex);
            }
            @Override
            public void warning(SAXParseException ex) {
                LOG.log(Level.WARNING, "Parse-Warning: {0}", ex);
            }
            @Override
            public void fatalError(SAXParseException ex) {
                LOG.log(Level.WARNING, "Parse-FatalError: {0}", ex);
            }
        });
        
        try {
			m_doc = l_documentBuilder.parse(new ByteArrayInputStream(l_fileData));
		} catch (SAXException l_e) {
			LOG.log(Level.WARNING, "Can't parse Document.\nPossible reason: Document might contain invalid XML characters.");
			try {
				// Try again after removing invalid xml characters
				final Reader l_reader = new XMLFilterReader(
						new InputStreamReader(new ByteArrayInputStream(l_fileData), Charset.forName("UTF8")));
				// The retry decodes the bytes as UTF-8 and drops the characters XMLFilterReader
				// rejects, e.g. a stray 0x0B control character.
				m_doc = l_documentBuilder.parse(new InputSource(l_reader));
			} catch (SAXException l_e1) {
				// If the retry also fails, the first parse error is reported as the cause.
				throw new IOException("Error parsing XML: ", l_e);
			}
		}
		
		// The version is checked only after a successful parse, so a wrong version surfaces as
		// DocumentFormatException rather than as a parse error.
		checkVersion();
	}
	

	// ---------------------------------------------------------------------------

	/**
	 * Lade das XML-Doc von einem Stream. Die Entschlüsselung wurde bereits vom Caller durchgeführt.
	 * 
	 * @param stream
	 * @throws DocumentFormatException 
	 * @throws IOException 
	 */
	public void loadFromDecryptedStream(final InputStream stream)
			throws IOException, DocumentFormatException {
		
		// Unlike loadFromStream there is no length test, decryption or checksum step; the stream
		// is parsed as given and is not closed here.
		final DocumentBuilder l_documentBuilder = createDocumentBuilder(m_schema);
		
        l_documentBuilder.setErrorHandler(new org.xml.sax.ErrorHandler() {
            @Override
            public void error(SAXParseException ex) {
                LOG.log(Level.WARNING, "Parse-Error: {0}", ex);
            }
            @Override
            public void warning(SAXParseException ex) {
                LOG.log(Level.WARNING, "Parse-Warning: {0}", ex);
            }
            @Override
            public void fatalError(SAXParseException ex) {
                LOG.log(Level.WARNING, "Parse-FatalError: {0}", ex);
            }
        });
        
        final byte[] l_streamData = ByteStreams.toByteArray(stream);
        try {
			m_doc = l_documentBuilder.parse(new ByteArrayInputStream(l_streamData));
		} catch (SAXException l_e) {
			LOG.log(Level.WARNING, "Can't parse Document.\nPossible reason: Document might contain invalid XML characters.");
			try {
				// Try again after removing invalid xml characters
				final Reader l_reader = new XMLFilterReader(
						new InputStreamReader(new ByteArrayInputStream(l_streamData), Charset.forName("UTF8")));
				m_doc = l_documentBuilder.parse(new InputSource(l_reader));
			} catch (SAXException l_e1) {
				throw new IOException("Error parsing XML: ", l_e);
			}
		}
		
		checkVersion();
	}

	
	// ---------------------------------------------------------------------------

	/**
	 * Liefert einen Stream aus dem bereits decodierten XML - also unverschlüsseltes XML mit korrekter Prüfsumme.
	 * 
	 * @param stream
	 * @throws DocumentFormatException 
	 * @throws IOException 
	 * @throws CryptException 
	 */
	public InputStream getDecryptedStream(final InputStream stream)
			throws IOException, CryptException, DocumentFormatException {
		// TODO: Diese Implementierung zieht die gesamte Datei in
		// einen byte-Array, was die Verwendung von Streams aufhebt. Aber um
		// das CRC-Feld korrekt setzen und prüfen zu können MUSS über die
		// ganze Datei gelesen werden.

		// Datei komplett in Byte-Array einlesen.
		byte[] l_fileData = ByteStreams.toByteArray(stream);
		stream.close();

		if (l_fileData.length < 40) {
			throw new DocumentFormatException("TXT.FILE_TOO_SHORT");
		}
		
		// Bei bedarf: Datei.Byte-Array entschlüsseln.
		if (!new String(l_fileData, 0, 40).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"")) {
			// Same prefix rule as loadFromStream: input without the UTF-8 declaration is treated
			// as encrypted.
			l_fileData = Crypt.decrypt(l_fileData);
		}

		// Prüfsumme prüfen
		if (m_checkChecksum) {
			if (!verifyChecksum(l_fileData)) {
				throw new DocumentFormatException("TXT.FILE_CHECKSUM_ERROR");
			}
		}
		
		// The returned stream holds the plain bytes with their stored checksum still in place.
		return new ByteArrayInputStream(l_fileData);
	}
	


	// ---------------------------------------------------------------------------

	private boolean verifyChecksum(final byte[] xmlBytes) {
		CRC32 l_checkSum = new CRC32();
		
		final String l_xmlString = new String(xmlBytes);
		// Only the first occurrence of CheckSum counts, so that text must not appear earlier in
		// the document.
		int l_index = l_xmlString.indexOf("CheckSum");

		if (l_index == -1) {
			return false; // no checksum found.
		}

		// Skips the name plus two characters, e.g. the = and opening quote in CheckSum="...", to
		// land on the 19-digit field.
		l_index += "CheckSum".length() + 2;

		// A text that ends before the field does throws StringIndexOutOfBoundsException here.
		final String l_chkSum = l_xmlString.substring(l_index, l_index + 19);
		long l_documentChkSum = 0;

		try {
			// The field must be 19 decimal digits; leading zeros are fine, e.g.
			// "0000000000012345678" parses to 12345678.
			l_documentChkSum = Long.parseLong(l_chkSum);
		} catch (NumberFormatException e) {
			return false;
		}

		// The CRC is computed the same way it was written: over the whole file with the field set
		// to nineteen '0' bytes.
		for (int i = l_index; i < l_index + 19; i++) {
			xmlBytes[i] = '0'; // 0 for checksum calculation
		}

		l_checkSum.update(xmlBytes);

		final long l_calculatedChkSum = l_checkSum.getValue();

		// Restores the stored digits, so the caller's array is unchanged after the check.
		for (int i = 0; i < 19; i++) {
			xmlBytes[i + l_index] = (byte) l_chkSum.charAt(i); // restore original
																// checksum string
		}

		if (l_documentChkSum == l_calculatedChkSum) {
			return true;
		} else {
			return false;
		}
	}

	// ---------------------------------------------------------------------------

	private boolean setCheckSum(final byte[] xmlBytes, final int length) {

		CRC32 l_checkSum = new CRC32();

		// Searched as bytes in the serialised buffer; the first match is used.
		int l_index = findSequence(xmlBytes, "CheckSum".getBytes());

		if (l_index == -1) {
			return false;
		}

		l_index += "CheckSum".length() + 2;

		// The field is zeroed first so the writer and verifyChecksum compute the CRC over
		// identical bytes.
		for (int i = l_index; i < l_index + 19; i++) {
			xmlBytes[i] = '0'; // 0 for checksum calculation
		}

		// Only the first length bytes count, so spare buffer capacity is left out.
		l_checkSum.update(xmlBytes, 0, length);

		final long l_crc32CheckSum = l_checkSum.getValue();

		final String l_checkString = String.valueOf(l_crc32CheckSum);

		// Writes the decimal CRC right-aligned and keeps the leading zeros, e.g. CRC 12345678
		// gives 0000000000012345678; a CRC32 has at most 10 digits, so it always fits.
		for (int i = l_checkString.length(); i > 0; i--) {
			xmlBytes[l_index + 19 - i] = (byte) l_checkString
					.charAt(l_checkString.length() - i);
		}

		return true;
	}
	
	private final int findSequence( final byte[] array, final byte[] sequence ) {
	    // A linear scan that returns the first start index of the sequence, or -1 when none is
	    // found.
	    for( int l_ptr = 0; l_ptr < array.length - sequence.length; l_ptr++ ) {
	        int i = 0;
	        while( i < sequence.length && array[ l_ptr + i] == sequence[ i ] ) { i++; }
	        if( i == sequence.length ) {
	            return l_ptr;
	        }
	    }
	    return -1;
	}
	
	// ---------------------------------------------------------------------------
	protected void setRequiredVersion(final String requiredVersion) {
		// Subclasses set this before loading so that checkVersion has a version to compare
		// against.
		m_requiredVersion = requiredVersion;
	}

	// ---------------------------------------------------------------------------
	protected String getRequiredVersion() {
		return m_requiredVersion;
	}
	// ---------------------------------------------------------------------------
	
	static final class XMLFilterReader extends FilterReader {
        /**
         * Wraps a character reader and silently drops characters not allowed in XML, so a document
         * with stray control characters can still be parsed.
         */
        protected XMLFilterReader(Reader in) {
            super(in);
        }
        
        @Override
        public int read() throws IOException {
            int l_ch;
            boolean l_valid;
            do {
                l_ch = super.read();
                // End of stream (-1) passes through; invalid characters are skipped until a valid
                // one or the end arrives.
                l_valid = l_ch == -1 ? true : isValidXMLCharacter(l_ch);
            } while(!l_valid);
            return l_ch;
        }
        
        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            char[] l_internalBuf = new char[len];
            // Reads into a temporary buffer and packs the valid characters into cbuf, so the count
            // returned can be smaller than the count read, even 0 when all were invalid.
            int l_originalLen = super.read(l_internalBuf, 0, len);
            if (l_originalLen == -1) {
                return -1;
            }
            
            int l_ret = 0;
            for (int i = 0; i < l_originalLen; i++) {
                if (isValidXMLCharacter(l_internalBuf[i])) {
                    cbuf[off + l_ret] = l_internalBuf[i];
                    l_ret++;
                }
            }
            return l_ret;
        }
        
        private boolean isValidXMLCharacter(final int i) {
            // Allowed are tab, line feed, carriage return and the listed ranges; e.g. 0x0B and
            // 0x1F are dropped and 0x41 is kept.
            return (i == 0x9) ||
                    (i == 0xA) ||
                    (i == 0xD) ||
                    ((i >= 0x20) && (i <= 0xD7FF)) ||
                    ((i >= 0xE000) && (i <= 0xFFFD)) ||
                    ((i >= 0x10000) && (i <= 0x10FFFF));
        }
    }


}
