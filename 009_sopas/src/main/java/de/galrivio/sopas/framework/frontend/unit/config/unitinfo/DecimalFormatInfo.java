/*
 * Defines a number format from a decimal pattern string and builds a SopasDecimalFormat from it
 * the first time the format is requested; the parse context is not used.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;
import de.galrivio.sopas.utils.numberformats.SopasDecimalFormat;

import java.text.NumberFormat;

public class DecimalFormatInfo extends AbstractFormatInfo {

	private final String m_format;

	public DecimalFormatInfo(final String ident, final String format) {
		super(ident);
		m_format = format;
	}

	@Override
	protected NumberFormat createNumberFormat(final IParseContext parseContext) {
		return new SopasDecimalFormat(m_format);
	}
}
