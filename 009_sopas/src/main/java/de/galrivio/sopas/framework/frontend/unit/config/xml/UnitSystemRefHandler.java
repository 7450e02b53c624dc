/*
 * Collects unit system definitions from UnitSystem start tags into a name-keyed map and records
 * the one flagged as default. Each event builds a system from its required Name and Label
 * attributes, and the map and default persist across events until flush clears them, so one
 * instance gathers all systems of a document.
 */
package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.framework.frontend.unit.systems.UnitSystem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Handles only the UnitSystems/UnitSystem tags. */
public class UnitSystemRefHandler implements IXmlPullEventHandler {
	/**
	 * Created lazily on the first added system; insertion order is kept, and a repeated name
	 * overwrites the earlier entry in its original position.
	 */
	private Map<String, UnitSystem> m_unitSystems;
	private UnitSystem m_defaultSystem;

	@Override
	public boolean canHandleEvent(final XmlPullParser parser) throws XmlPullParserException {
		return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, "UnitSystem");
	}

	@Override
	public Object handleEvent(final XmlPullParser parser) throws XmlPullParserException {
		final String l_name = XmlPullUtils.getRequiredAttribute(parser, "Name");
		final String l_labelRef = XmlPullUtils.getRequiredAttribute(parser, "Label");
		final String l_label = Resources.getText(l_labelRef);
		final UnitSystem l_system = new UnitSystem(l_name, l_label);

		// The system is registered before the default check, so it stays in the map even when the
		// redefinition check below throws.
		addUnitSystem(l_system);

		final String l_isDefault = XmlPullUtils.getOptionalAttribute(parser, "Default", null);
		// Boolean.valueOf accepts "true" in any letter case; any other value, such as "yes",
		// counts as not default.
		if(l_isDefault != null && Boolean.valueOf(l_isDefault)) {
			if(m_defaultSystem != null) {
				throw new XmlPullParserException("The default unit system must not be redefined. " + "The 'Default' attribute must appear only once.");
			} //if

			m_defaultSystem = l_system;
		} //if

		return null;
	} //handleEvent(XmlPullParser)

	private void addUnitSystem(final UnitSystem item) {
		if(m_unitSystems == null) {
			m_unitSystems = new LinkedHashMap<String, UnitSystem>();
		} //if

		m_unitSystems.put(item.getName(), item);
	} //addUnitSystem(UnitSystem)

	public void flush() {
		m_unitSystems = null;
		m_defaultSystem = null;
	} //flush()

	public Map<String, UnitSystem> getUnitSystems() {
		if(m_unitSystems == null) {
			// With no parsed system an immutable empty map is returned instead of null; otherwise
			// callers get a read-only view of the live map.
			return Collections.emptyMap();
		} //if
		return Collections.unmodifiableMap(m_unitSystems);
	} //getUnitSystems()

	public IUnitSystem getDefaultUnitSystem() {
		return m_defaultSystem;
	} //getDefaultUnitSystem()
}
