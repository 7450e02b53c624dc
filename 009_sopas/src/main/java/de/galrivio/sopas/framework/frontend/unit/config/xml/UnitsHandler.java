/*
 * Parses a Units node by handing its UnitSystems, unit info and unit selector children to three
 * sub-handlers. The nested UnitSystemRefHandler resolves the named default unit system and gathers
 * the list of systems; when its result reaches addHandlerResult, that list is passed on to the
 * selector handler as its default unit systems. The getters then expose what each sub-handler has
 * collected, so they are meaningful only after the node is parsed.
 */
package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IUnitInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.UnitSelectorInfo;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.framework.frontend.unit.systems.UnitSystems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the content of a <code>Units</code> node.
 */
public class UnitsHandler extends XmlPullTagHandler {
	protected static final Logger LOG = Logger.getLogger(UnitsHandler.class.getName());

	/**
	 * Refers to the nested UnitSystemRefHandler below, not the top-level class of the same name in
	 * this package.
	 */
	private final UnitSystemRefHandler m_unitSystemsHandler = new UnitSystemRefHandler();
	private final UnitInfoHandler m_unitInfoHandler = new UnitInfoHandler();
	private final UnitSelectorHandler m_unitSelectorHandler = new UnitSelectorHandler();

	/**
	 * Handles the UnitSystems child of Units, where the Default attribute names a unit system
	 * looked up through UnitSystems instead of each child flagging itself.
	 */
	private static class UnitSystemRefHandler extends XmlPullTagHandler {
		private UnitSystemHandler m_unitSystemHandler = new UnitSystemHandler();

		private List<IUnitSystem> m_unitSystems;
		private IUnitSystem m_defaultUnitSystem;

		public UnitSystemRefHandler() {
			super("UnitSystems");
		} //UnitSystemRefHandler()

		@Override
		protected List<UnitSystemHandler> setupHandlers() {
			return Collections.singletonList(m_unitSystemHandler);
		} //setupHandlers()

		@Override
		protected void startHandlingNode(final XmlPullParser parser) throws XmlPullParserException {
			final String l_defaultSystemName = XmlPullUtils.getRequiredAttribute(parser, "Default");
			// The default is resolved before the duplicate check, so a second UnitSystems node
			// replaces it even though parsing then fails.
			m_defaultUnitSystem = UnitSystems.getUnitSystem(l_defaultSystemName);

			// m_unitSystems is set only when a UnitSystems node ends, so a non-null value here
			// means an earlier node of this kind was already handled.
			if(m_unitSystems != null) {
				LOG.log(Level.SEVERE, "Only one {0} node is allowed.", "UnitSystems");
				throw new XmlPullParserException("Multiple UnitSystems nodes are not allowed.");
			} //if
		} //startHandlingNode(XmlPullParser)

		@Override
		protected void endHandlingNode(final XmlPullParser parser) {
			// Takes the list from the child handler once all its UnitSystem children are parsed;
			// this list is what buildResult and getUnitSystems return.
			m_unitSystems = m_unitSystemHandler.getUnitSystems();
		} //endHandlingNode(XmlPullParser)

		protected Object buildResult() {
			return m_unitSystems;
		} //buildResult()

		@Override
		public void flush() {
			super.flush();
			m_defaultUnitSystem = null;
		} //flush()

		public List<IUnitSystem> getUnitSystems() {
			return m_unitSystems;
		} //getUnitSystems()

		public IUnitSystem getDefaultUnitSystem() {
			return m_defaultUnitSystem;
		} //getDefaultUnitSystem()
	}

	/**
	 * Creates a new instance.
	 */
	public UnitsHandler() {
		super("Units");
	} //UnitsHandler()

	@Override
	protected List<XmlPullTagHandler> setupHandlers() {
		final List<XmlPullTagHandler> l_handlers = new ArrayList<XmlPullTagHandler>();
		l_handlers.add(m_unitSystemsHandler);
		l_handlers.add(m_unitInfoHandler);
		l_handlers.add(m_unitSelectorHandler);

		return l_handlers;
	} //setupHandlers()

	@Override
	protected void addHandlerResult(final IXmlPullEventHandler handler, final Object result) {
		// Results from the other two handlers are ignored; only the systems list is forwarded, as
		// a raw List, so the selector handler works with the systems parsed in this Units node.
		if(handler == m_unitSystemsHandler) {
			m_unitSelectorHandler.setDefaultUnitSystems((List) result);
		} //if
	} //addHandlerResult(IXmlPullEventHandler, Object)

	/**
	 * Returns null until a UnitSystems node has ended.
	 */
	public List<?> getUnitSystems() {
		return m_unitSystemsHandler.getUnitSystems();
	} //getUnitSystems()

	public Map<String, IUnitInfo> getUnitInfoMap() {
		return m_unitInfoHandler.getUnitInfoMap();
	} //getUnitInfoMap()

	public Map<String, UnitSelectorInfo> getUnitSelectorInfoMap() {
		return m_unitSelectorHandler.getUnitSelectorInfoMap();
	} //getUnitSelectorInfoMap()

	public IUnitSystem getDefaultUnitSystem() {
		return m_unitSystemsHandler.getDefaultUnitSystem();
	} //getDefaultUnitSystem()
}
