package de.galrivio.sopas.framework.common.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class for copying an XML structure which is parsed with an {@link XmlPullParser}.
 * 
 * 
 */
public class XmlPullCopier {
	/** The standalone property. */
	public static final String PROPERTY_XMLDECL_STANDALONE = "http://xmlpull.org/v1/doc/features.html#xmldecl-standalone";

	/**
	 * The copier shares the parser's position; copying starts at whatever event the parser is on.
	 */
	private final XmlPullParser m_parser;
	private final XmlSerializer m_serializer;

	/**
	 * Public Constructor.
	 * 
	 * @param parser
	 *            The {@link XmlPullParser} to take the data from.
	 * @param serializer
	 *            The {@link XmlSerializer} to write to.
	 */
	public XmlPullCopier(XmlPullParser parser, XmlSerializer serializer) {
		m_parser = parser;
		m_serializer = serializer;
	}

	/**
	 * The method to call to trigger the copying of the data.
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public final void copy() throws XmlPullParserException, IOException {
		// The current event is copied first, so a parser already past START_DOCUMENT gives a copy
		// that starts mid-document.
		copyEvent(m_parser, m_serializer);
		do {
			m_parser.nextToken();
			copyEvent(m_parser, m_serializer);
		} while (m_parser.getEventType() != XmlPullParser.END_DOCUMENT);
		// Output buffered by the serializer is written out before returning.
		m_serializer.flush();

	}

	/**
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void copyEvent(XmlPullParser parser, XmlSerializer serializer)
			throws IOException, XmlPullParserException {
		switch (parser.getEventType()) {
			case XmlPullParser.START_DOCUMENT:
				copyStartDocument(parser, serializer);
				break;
			case XmlPullParser.END_DOCUMENT:
				copyEndDocument(serializer);
				break;
			case XmlPullParser.START_TAG:
				copyStartTag(parser, serializer);
				break;
			case XmlPullParser.END_TAG:
				copyEndTag(parser, serializer);
				break;
			case XmlPullParser.TEXT:
				copyText(parser, serializer);
				break;
			case XmlPullParser.CDSECT:
				copyCDSect(parser, serializer);
				break;
			case XmlPullParser.ENTITY_REF:
				copyEntityRef(parser, serializer);
				break;
			case XmlPullParser.IGNORABLE_WHITESPACE:
				copyIgnorableWhitespace(parser, serializer);
				break;
			case XmlPullParser.PROCESSING_INSTRUCTION:
				copyProcessingInstruction(parser, serializer);
				break;
			case XmlPullParser.COMMENT:
				copyComment(parser, serializer);
				break;
			case XmlPullParser.DOCDECL:
				copyDocDecl(parser, serializer);
				break;
			// Event types not listed are dropped from the copy.
			default:
				break;
		}

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyStartDocument(XmlPullParser parser,
			XmlSerializer serializer) throws IOException {
		// Null when the parser does not report the property, and passed on as it is.
		Boolean l_standalone = (Boolean)parser
				.getProperty(PROPERTY_XMLDECL_STANDALONE);
		serializer.startDocument(parser.getInputEncoding(), l_standalone);
	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyEndDocument(XmlSerializer serializer)
			throws IOException {
		serializer.endDocument();

	}

	/**
	 * 
	 * @param parser
	 * @param serializer
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void copyNamespaces(XmlPullParser parser, XmlSerializer serializer)
			throws XmlPullParserException, IOException {
		// set prefixes
		if (!parser
				.getFeature("http://xmlpull.org/v1/doc/features.html#report-namespace-prefixes")) {
			// Counts at depth-1 and depth bracket the declarations made on this tag: with 2 in
			// scope at depth 1 and 3 at depth 2, only index 2 is copied.
			int l_nsStart = parser.getNamespaceCount(parser.getDepth() - 1);
			int l_nsEnd = parser.getNamespaceCount(parser.getDepth());
			for (int i = l_nsStart; i < l_nsEnd; i++) {
				String l_prefix = parser.getNamespacePrefix(i);
				String l_ns = parser.getNamespaceUri(i);
				serializer.setPrefix(l_prefix, l_ns);
			}
		}

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	protected void copyAttributes(XmlPullParser parser,
			XmlSerializer serializer) throws IOException,
			XmlPullParserException {

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			serializer.attribute(parser.getAttributeNamespace(i), parser
					.getAttributeName(i), parser.getAttributeValue(i));
		}

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void copyStartTag(XmlPullParser parser, XmlSerializer serializer)
			throws XmlPullParserException, IOException {
		// setPrefix has to come before startTag so the declarations land on this element.
		copyNamespaces(parser, serializer);
		serializer.startTag(parser.getNamespace(), parser.getName());
		// Attributes can only be written after startTag and before any content.
		copyAttributes(parser, serializer);

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyEndTag(XmlPullParser parser, XmlSerializer serializer)
			throws IOException {
		serializer.endTag(parser.getNamespace(), parser.getName());

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyIgnorableWhitespace(XmlPullParser parser,
			XmlSerializer serializer) throws IOException {
		// Whitespace outside the root element, which nextToken reports, is not copied.
		if (parser.getDepth() > 0) {
			String s = parser.getText();
			serializer.ignorableWhitespace(s);
		}

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyText(XmlPullParser parser, XmlSerializer serializer)
			throws IOException {
		// Text outside the root element is written as ignorable whitespace.
		if ((parser.getDepth() > 0)) {
			serializer.text(parser.getText());
		} else {
			serializer.ignorableWhitespace(parser.getText());
		}

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyEntityRef(XmlPullParser parser, XmlSerializer serializer) throws IOException {
		// For ENTITY_REF events getName gives the entity name, so the reference is written again
		// rather than expanded.
		serializer.entityRef(parser.getName());

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyCDSect(XmlPullParser parser, XmlSerializer serializer) throws IOException {
		serializer.cdsect(parser.getText());
	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyProcessingInstruction(XmlPullParser parser, XmlSerializer serializer)
			throws IOException {
		// For processing instructions getText holds the target and the data together.
		serializer.processingInstruction(parser.getText());

	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyComment(XmlPullParser parser, XmlSerializer serializer) throws IOException {
		serializer.comment(parser.getText());
	}

	/**
	 * Overwrite this if needed.
	 * 
	 * @param parser
	 * @param serializer
	 * @throws IOException
	 */
	protected void copyDocDecl(XmlPullParser parser, XmlSerializer serializer) throws IOException {

		// For DOCDECL events getText holds the declaration's content, which docdecl writes back.
		serializer.docdecl(parser.getText());
	}

}
