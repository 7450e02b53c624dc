/*
 * Base for handlers of one named XML element. handleEvent walks the events inside that element and
 * hands each to the first child handler whose canHandleEvent accepts it, skipping unclaimed child
 * elements. Subclasses supply the child handlers through setupHandlers and hook into the start,
 * the per-child results, the end and the final result. flush is passed on to every child handler.
 */
package de.galrivio.sopas.framework.common.xml;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlPullTagHandler implements IXmlPullEventHandler {
	private final String m_name;
	private List<? extends IXmlPullEventHandler> m_handlers;

	public XmlPullTagHandler(String name) {
		super();
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Calls setupHandlers once, on first use, and caches an unmodifiable view. A null result
	 * becomes an empty list, so every child element is then skipped.
	 */
	private List<? extends IXmlPullEventHandler> getHandlers() {
		if (m_handlers == null) {
			final List<? extends IXmlPullEventHandler> l_setupHandlers = setupHandlers();
			if (l_setupHandlers != null) {
				m_handlers = Collections.unmodifiableList(l_setupHandlers);
			} else {
				m_handlers = Collections.emptyList();
			}

		}
		return m_handlers;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canHandleEvent(XmlPullParser parser) throws XmlPullParserException {
		return XmlPullUtils.matchesStartTag(parser, m_name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object handleEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The empty namespace in require means the parser must be at a start tag with this name
		// and no namespace.
		parser.require(XmlPullParser.START_TAG, "", getName());

		startHandlingNode(parser);

		final int l_depth = parser.getDepth();
		final String l_currentName = parser.getName();
		boolean l_handled;
		int l_eventType;
		do {
			l_eventType = parser.next();
			if (parser.getDepth() == 0 && XmlPullParser.END_DOCUMENT == l_eventType) {
				// End of document reached, stop processing events
				break;
			}
			l_handled = false;
			for (int i = 0; i < getHandlers().size(); i++) {

				final IXmlPullEventHandler l_handler = getHandlers().get(i);
				if (l_handler.canHandleEvent(parser)) {
					final Object l_result = l_handler.handleEvent(parser);
					addHandlerResult(l_handler, l_result);
					l_handled = true;
					break;
				}
			}
			// An unclaimed child start tag is skipped to its own end tag, so its contents never
			// reach the child handlers. The loop condition then sees that end tag at a deeper
			// depth and continues.
			if (!l_handled && XmlPullParser.START_TAG == l_eventType) {
				XmlPullUtils.skipToEndTag(parser, parser.getDepth(), parser.getName());
			}
		} while (!XmlPullUtils.isCorrespondingEndTag(parser, l_depth, l_currentName));
		endHandlingNode(parser);
		return buildResult();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void flush() {
		final Iterator<? extends IXmlPullEventHandler> l_iter = getHandlers().iterator();
		while (l_iter.hasNext()) {
			final IXmlPullEventHandler l_handler = l_iter.next();
			l_handler.flush();
		}
	}

	protected abstract List<? extends IXmlPullEventHandler> setupHandlers();

	protected void startHandlingNode(XmlPullParser parser) throws XmlPullParserException, IOException {
	}

	protected void addHandlerResult(IXmlPullEventHandler handler, Object result) throws XmlPullParserException {
	}

	protected Object buildResult() throws XmlPullParserException {
		return null;
	}

	protected void endHandlingNode(XmlPullParser parser) throws XmlPullParserException, IOException {
	}
}
