/*
 * Parses a UnitSystems root element by delegating every UnitSystem child to one
 * UnitSystemRefHandler and, once the element ends, requires that one of them was marked default.
 * The getters read straight from that child handler, so they report exactly what it has collected
 * since its last flush.
 */
package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullRootHandler;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.framework.frontend.unit.systems.UnitSystem;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnitSystemsHandler extends XmlPullRootHandler {
	@SuppressWarnings("hiding")
	private static final Logger LOG = Logger.getLogger(UnitSystemsHandler.class.getName());

	private UnitSystemRefHandler m_unitSystemRefHandler = new UnitSystemRefHandler();

	/** Creates a new instance. */
	public UnitSystemsHandler() {
		super("UnitSystems");
	} //UnitSystemsHandler()

	@Override
	protected List<UnitSystemRefHandler> setupHandlers() {
		// The same instance is returned each time, so its accumulated state is what the getters
		// expose.
		return Collections.singletonList(m_unitSystemRefHandler);
	} //setupHandlers()

	@Override
	protected void endHandlingNode(final XmlPullParser parser) throws XmlPullParserException {
		// Checking only at the end of the node lets the Default attribute sit on any UnitSystem
		// child; a document without one fails with a logged and thrown parse exception.
		if(m_unitSystemRefHandler.getDefaultUnitSystem() == null) {
			final String l_msg = "No default unit system defined.";
			LOG.log(Level.SEVERE, l_msg);

			throw new XmlPullParserException(l_msg);
		} //if
	} //endHandlingNode(XmlPullParser)

	public Map<String,UnitSystem> getUnitSystems() {
		return m_unitSystemRefHandler.getUnitSystems();
	} //getUnitSystems()

	public IUnitSystem getDefaultUnitSystem() {
		return m_unitSystemRefHandler.getDefaultUnitSystem();
	} //getDefaultUnitSystem()
}
