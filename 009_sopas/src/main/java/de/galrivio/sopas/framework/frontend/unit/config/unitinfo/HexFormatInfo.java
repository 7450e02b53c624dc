/*
 * Defines a number format from a hex pattern string and builds a SopasHexFormat from it on first
 * request; the parse context is not used.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;
import de.galrivio.sopas.utils.numberformats.SopasHexFormat;

import java.text.NumberFormat;

public class HexFormatInfo extends AbstractFormatInfo {

	private final String m_format;

	public HexFormatInfo(final String ident, final String format) {
		super(ident);
		m_format = format;
	}

	@Override
	protected NumberFormat createNumberFormat(final IParseContext parseContext) {
		return new SopasHexFormat(m_format);
	}
}
