/*
 * Base for unit definitions: it keeps the identifier and has the subclass build the IUnit through
 * createUnit, caching it so later getUnit calls return the same instance.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;

public abstract class AbstractUnitInfo implements IUnitInfo {

	private final String m_ident;
	private IUnit m_unit;

	public AbstractUnitInfo(final String ident) {
		m_ident = ident;
	}

	@Override
	public String getIdent() {
		return m_ident;
	}

	@Override
	public IUnit getUnit(final IParseContext parseContext) {
		// Only the first call's parse context is used; later arguments are ignored unless
		// createUnit returned null.
		if (m_unit == null)
			m_unit = createUnit(parseContext);
		return m_unit;
	}

	protected abstract IUnit createUnit(IParseContext parseContext);
}
