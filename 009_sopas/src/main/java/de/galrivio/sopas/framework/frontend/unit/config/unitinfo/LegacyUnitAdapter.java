/*
 * Presents an older DAUnit through the IUnit interface. It reports the configured identifier as
 * its name and passes label, format and value conversions to the wrapped unit.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.framework.common.IUnit;

import java.text.NumberFormat;

public class LegacyUnitAdapter implements IUnit {

	private final String m_ident;
	private final DAUnit m_unit;

	public LegacyUnitAdapter(final String ident, final DAUnit unit) {
		m_ident = ident;
		m_unit = unit;
	}

	@Override
	public String getName() {
		return m_ident;
	}

	@Override
	public String getLabel() {
		return m_unit.getLabel();
	}

	@Override
	public NumberFormat getNumberFormat() {
		return m_unit.getNumberFormat();
	}

	@Override
	public Number fromBaseUnit(final Number baseUnitValue) {
		return m_unit.toPresentationValue(baseUnitValue);
	}

	@Override
	public Number toBaseUnit(final Number unitValue) {
		return m_unit.toDeviceValue(unitValue);
	}
}
