/*
 * Builds a ConstantUnit from the configured identifier, the label text resolved from its resource
 * key and the optional named NumberFormat, which may be null.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.ConstantUnit;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;

import java.text.NumberFormat;

public class ConstantUnitInfo extends AbstractLabeledUnitInfo {

	public ConstantUnitInfo(final String ident, final String labelKey, final String formatName) {
		super(ident, labelKey, formatName);
	}

	@Override
	protected IUnit createUnit(final IParseContext parseContext) {
		// Both lookups use the parse context of the first getUnit call, because the base class
		// caches the result.
		final String l_label = getLabel(parseContext);
		final NumberFormat l_numberFormat = getNumberFormat(parseContext);
		return new ConstantUnit(getIdent(), l_label, l_numberFormat);
	}
}
