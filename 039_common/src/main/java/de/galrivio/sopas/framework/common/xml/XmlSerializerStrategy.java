package de.galrivio.sopas.framework.common.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for writing xml data.
 * <p>
 * This class uses a pooled {@link XmlSerializer} for writing the xml data
 * into a {@code Writer} or {@code OutputStream}.
 * </p>
 * 
 */
public abstract class XmlSerializerStrategy {

	private static final Logger LOG = Logger.getLogger(XmlSerializerStrategy.class.getName());

	private final String m_encoding;

	public XmlSerializerStrategy() {
		m_encoding = XmlSerializerPool.ENCODING;
	}

	public XmlSerializerStrategy(final String encoding) {
		// Checks the name up front, so an unknown, malformed or null encoding fails at
		// construction rather than on the first write.
		Charset.forName(encoding);
		m_encoding = encoding;
	}

	public String serializeToString() {
		// Stays null if writing fails; the error is only logged.
		String l_result = null;
		try {
			StringWriter l_stringWriter = new StringWriter();
			serializeToWriter(l_stringWriter);
			l_result = l_stringWriter.toString();
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Error writing xml result:", e);
		}
		return l_result;
	}

	public void serializeToStream(OutputStream out) throws IOException {
		// The stream is not closed here; the caller owns it.
		OutputStreamWriter l_osw = new OutputStreamWriter(out, m_encoding);
		serializeToWriter(l_osw);
	}

	public void serializeToWriter(Writer writer) throws IOException {
		XmlSerializer l_out = XmlSerializerPool.getInstance().getXmlSerializer();
		try {
			l_out.setOutput(writer);
			// This only declares the encoding. The writer given to setOutput does the actual
			// encoding.
			l_out.startDocument(m_encoding, null);
			addContent(l_out);
			l_out.endDocument();
			l_out.flush();
		} finally {
			XmlSerializerPool.getInstance().releaseXmlSerializer(l_out);
			l_out = null;
		}
	}

	/**
	 * Create the content of the xml file. This method is called by the xml writing
	 * strategy to actually add contents between the start of the document and the
	 * end of the document.
	 */
	protected abstract void addContent(XmlSerializer serializer) throws IOException;

}
