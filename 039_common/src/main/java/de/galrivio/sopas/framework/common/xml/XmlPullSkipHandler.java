/*
 * Tag handler that does nothing with its own element except pass matching child events to the
 * given handlers. With a path of names it nests one skip handler per name, so the handlers only
 * see children of the innermost element.
 */
package de.galrivio.sopas.framework.common.xml;

import java.util.Collections;
import java.util.List;

public class XmlPullSkipHandler extends XmlPullTagHandler {

	private final List<? extends IXmlPullEventHandler> m_theHandlers;

	public XmlPullSkipHandler(String nodeName, IXmlPullEventHandler handler) {
		super(nodeName);
		m_theHandlers = Collections.singletonList(handler);
	}

	public XmlPullSkipHandler(String nodeName, List<? extends IXmlPullEventHandler> handlers) {
		super(nodeName);
		m_theHandlers = handlers;
	}

	/**
	 * Builds a chain. For example, {"a","b","c"} gives a handler for a whose only child handler
	 * matches b, whose only child handler matches c and delegates to handler. An empty array
	 * throws on nodeNames[0].
	 */
	public XmlPullSkipHandler(String[] nodeNames, IXmlPullEventHandler handler) {
		super(nodeNames[0]);
		int l_length = nodeNames.length;
		if (l_length > 1) {
			final String[] l_remainder = new String[l_length - 1];
			System.arraycopy(nodeNames, 1, l_remainder, 0, l_length - 1);
			m_theHandlers = Collections.singletonList((IXmlPullEventHandler) new XmlPullSkipHandler(l_remainder,
					handler));
		} else {
			m_theHandlers = Collections.singletonList(handler);
		}

	}

	public XmlPullSkipHandler(String[] nodeNames, List<? extends IXmlPullEventHandler> handlers) {
		super(nodeNames[0]);
		final int l_length = nodeNames.length;
		if (l_length > 1) {
			final String[] l_remainder = new String[l_length - 1];
			System.arraycopy(nodeNames, 1, l_remainder, 0, l_length - 1);
			m_theHandlers = Collections.singletonList((IXmlPullEventHandler) new XmlPullSkipHandler(l_remainder,
					handlers));
		} else {
			m_theHandlers = handlers;
		}
	}

	@Override
	protected List<? extends IXmlPullEventHandler> setupHandlers() {
		return m_theHandlers;
	}

}
