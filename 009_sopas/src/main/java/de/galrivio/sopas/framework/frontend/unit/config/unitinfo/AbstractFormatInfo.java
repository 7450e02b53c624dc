/*
 * Base for named number-format definitions: it keeps the identifier and has the subclass build the
 * NumberFormat through createNumberFormat on first request, then returns that cached instance on
 * later calls.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;

import java.text.NumberFormat;

public abstract class AbstractFormatInfo implements IFormatInfo {

	private final String m_ident;
	private NumberFormat m_numberFormat;

	public AbstractFormatInfo(final String ident) {
		m_ident = ident;
	}

	@Override
	public String getIdent() {
		return m_ident;
	}

	@Override
	public NumberFormat getNumberFormat(final IParseContext parseContext) {
		// Only the first call's parse context shapes the format; later arguments are ignored
		// unless createNumberFormat returned null, in which case it is called again.
		if (m_numberFormat == null)
			m_numberFormat = createNumberFormat(parseContext);
		return m_numberFormat;
	}

	protected abstract NumberFormat createNumberFormat(IParseContext parseContext);
}
