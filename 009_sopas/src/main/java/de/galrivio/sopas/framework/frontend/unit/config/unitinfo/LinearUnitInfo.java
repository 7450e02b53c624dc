/*
 * Defines a unit by a linear factor and offset, both parsed from strings, and builds a LinearUnit
 * with the resolved label and an optional NumberFormat.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.LinearUnit;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;

import java.text.NumberFormat;

public class LinearUnitInfo extends AbstractLabeledUnitInfo {

	private final double m_factor;
	private final double m_offset;

	public LinearUnitInfo(final String ident, final String labelKey, final String formatName, final String factor,
			final String offset) {
		super(ident, labelKey, formatName);
		// Parsing happens in the constructor, so malformed or null factor or offset text fails at
		// once with NumberFormatException or NullPointerException, not at first use.
		m_factor = Double.parseDouble(factor);
		m_offset = Double.parseDouble(offset);
	}

	@Override
	protected IUnit createUnit(final IParseContext parseContext) {
		final String l_label = getLabel(parseContext);
		final NumberFormat l_numberFormat = getNumberFormat(parseContext);
		return new LinearUnit(getIdent(), l_label, l_numberFormat, m_factor, m_offset);
	}
}
