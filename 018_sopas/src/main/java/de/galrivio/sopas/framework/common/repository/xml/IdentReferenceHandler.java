/*
 * Collects the Idents inside a reference element, such as a CommunicationServer reference. Each
 * inner Ident element is delegated to an IdentHandler, and its result is gathered at the end of
 * every reference element. A constructor flag decides whether more than one reference element may
 * be collected before flush.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class IdentReferenceHandler extends XmlPullTagHandler {

	private static final Logger LOG = Logger.getLogger(IdentReferenceHandler.class.getName());

	private List <Ident> m_identRefs;
	private final IdentHandler m_fwIdentHandler;
	private final boolean m_multipleRefs;
	

	public IdentReferenceHandler(String nodeName, String subIdentName, boolean multipleRefs) {
		super(nodeName);
		
		m_multipleRefs = multipleRefs;
		m_fwIdentHandler = new IdentHandler(subIdentName);
	}
	
	@Override
	protected List<IXmlPullEventHandler>setupHandlers()
	{
		return Collections.<IXmlPullEventHandler>singletonList(m_fwIdentHandler);
	}
	
	@Override
	protected void endHandlingNode(XmlPullParser l_parser)
		throws XmlPullParserException
	{
		if (m_identRefs == null) {
			m_identRefs = new LinkedList <>();
		}
		// With multiple refs disabled, the first element finds the list empty and is added, giving
		// size 1. A second one finds size 1 and throws before anything is added.
		if (!m_multipleRefs && m_identRefs.size() == 1) {
			LOG.log(Level.SEVERE, "Found multiple {0} elements where only one is allowed. {1}", new Object[] {getName(), l_parser.getPositionDescription() });
			throw new XmlPullParserException("More than one " + getName() + " elements.");
		}
		m_identRefs.add(m_fwIdentHandler.getIdent());
		// Flushing the inner handler after taking its Ident lets the next reference element start
		// fresh.
		m_fwIdentHandler.flush();
	}
	
	@Override
	public void flush() {
		super.flush();
		m_identRefs = null;
	}

	public Ident getIdent() {
		// Null when no reference element was handled, which makes the reference optional for
		// callers.
		if (m_identRefs == null || m_identRefs.size() == 0) {
			return null;
		}
		return m_identRefs.get(0);
	}

	public List<Ident>getIdentList() {
		return Collections.unmodifiableList(m_identRefs);
	}
}
