/*
 * Describes a unit selector: unit definitions keyed by name, unit-system lists and default unit
 * names. On first request it resolves every unit definition against the parse context and builds
 * one UnitSelector, which is cached for later calls. The maps are stored as passed in.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.UnitSelector;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UnitSelectorInfo {

	private final String m_ident;

	private final Map<String, IUnitInfo> m_unitInfos;
	private final Map<String, List<IUnitSystem>> m_unitSystems;
	private final Map<String, String> m_defaultUnits;
	private UnitSelector m_unitSelector;

	public UnitSelectorInfo(final String ident, final Map<String, IUnitInfo> unitInfos,
			final Map<String, List<IUnitSystem>> unitSystems, final Map<String, String> defaultUnits) {
		m_ident = ident;
		m_unitInfos = unitInfos;
		m_unitSystems = unitSystems;
		m_defaultUnits = defaultUnits;
	}

	public String getIdent() {
		return m_ident;
	}

	public UnitSelector getUnitSelector(final IParseContext parseContext) {
		if (m_unitSelector == null)
			m_unitSelector = createUnitSelector(parseContext);
		return m_unitSelector;
	}

	protected UnitSelector createUnitSelector(final IParseContext parseContext) {
		// Adds one unit per entry, in the iteration order of the unitInfos map; the keys are
		// unused here. Because each unit info caches its unit, an IUnitInfo shared by several
		// selectors gives each of them the same IUnit instance.
		final List<IUnit> l_unitList = new LinkedList<IUnit>();
		for (final Iterator<Map.Entry<String, IUnitInfo>> l_iterator = m_unitInfos.entrySet().iterator(); l_iterator
				.hasNext();) {
			final Map.Entry<String, IUnitInfo> l_entry = l_iterator.next();
			final IUnitInfo l_unitInfo = l_entry.getValue();
			final IUnit l_unit = l_unitInfo.getUnit(parseContext);
			l_unitList.add(l_unit);
		}
		return new UnitSelector(getIdent(), l_unitList, m_unitSystems, m_defaultUnits);
	}
}
