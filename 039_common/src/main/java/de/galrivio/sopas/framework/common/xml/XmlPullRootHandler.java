/*
 * Reads a complete XML document from an InputStream or Reader and runs the inherited tag handling
 * on it. The parser is borrowed from XmlPullParserPool and wrapped in a filter when one is given.
 * Each parse flushes the child handlers, sets the input, steps to the root start tag and returns
 * what the handler builds.
 */
package de.galrivio.sopas.framework.common.xml;

import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlPullRootHandler extends XmlPullTagHandler {

	private final XmlPullParserPool m_parserPool = XmlPullParserPool.getInstance();

	public XmlPullRootHandler(String name) {
		super(name);

	}

	public Object parse(InputStream in) throws XmlPullParserException, IOException {
		return parse(in, null);
	}

	public Object parse(InputStream in, IXmlPullEventFilter filter) throws XmlPullParserException, IOException {
		XmlPullParser l_pullParser = m_parserPool.getFilteringPullParser(filter);
		try {
			flush();
			l_pullParser.setInput(in, XmlPullParserPool.ENCODING);
			return handleEvent(l_pullParser);
		} finally {
			// Runs even when parsing throws. The pool unwraps a filter and takes back the
			// underlying parser.
			m_parserPool.releaseXmlPullParser(l_pullParser);
		}
	}

	public Object parse(Reader reader) throws XmlPullParserException, IOException {
		return parse(reader, null);
	}

	public Object parse(Reader reader, IXmlPullEventFilter filter) throws XmlPullParserException, IOException {
		XmlPullParser l_pullParser = m_parserPool.getFilteringPullParser(filter);
		try {
			flush();
			l_pullParser.setInput(reader);
			return handleEvent(l_pullParser);
		} finally {
			m_parserPool.releaseXmlPullParser(l_pullParser);
		}
	}

	/**
	 * Moves from the document start to the root start tag, which the base handleEvent requires.
	 */
	protected void skipToFirstTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.nextTag();
	}

	@Override
	public Object handleEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
		skipToFirstTag(parser);
		return super.handleEvent(parser);
	}

}
