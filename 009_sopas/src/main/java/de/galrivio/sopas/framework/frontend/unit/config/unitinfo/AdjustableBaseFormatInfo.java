/*
 * Describes a number format given either as a count of decimals or as a number base, both kept as
 * strings and parsed only when the format is first built. A decimals value yields a floating-point
 * format for Double; otherwise the base yields an integer format for Long.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;
import de.galrivio.sopas.utils.numberformats.AdjustableBaseFormat;

import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdjustableBaseFormatInfo extends AbstractFormatInfo {

	private static final Logger LOG = Logger.getLogger(AdjustableBaseFormatInfo.class.getName());

	private final String m_base;
	private final String m_decimals;

	public AdjustableBaseFormatInfo(final String ident, final String base, final String decimals) {
		super(ident);
		// Rejects the definition only when ident and base are both null or empty.
		if ((ident == null || ident.length() == 0) && (base == null || base.length() == 0)) {
			throw new IllegalArgumentException(
					"Missing argument for AdjustableBaseFormat: either base or decimals must be specified.");
		}
		m_base = base;
		m_decimals = decimals;
	}

	@Override
	protected NumberFormat createNumberFormat(final IParseContext parseContext) {
		NumberFormat l_numberFormat;
		// Decimals take precedence. With decimals "2" and base "16" a warning is logged, the base
		// is ignored and a two-decimal Double format is returned. Integer.parseInt throws
		// NumberFormatException for non-numeric text.
		if (m_decimals != null) {
			if (m_base != null) {
				LOG.log(Level.WARNING, "The NumberFormat " + getIdent() + "'s attribute Base=\"" + m_base
						+ "\" is not applicable if the attribute Digits is specified and will be ignored.");
			}
			final int l_decimalsVal = Integer.parseInt(m_decimals);
			l_numberFormat = AdjustableBaseFormat.getFloatFormat(Double.class, l_decimalsVal);
		} else if (m_base != null) {
			final int l_baseVal = Integer.parseInt(m_base);
			l_numberFormat = AdjustableBaseFormat.getIntegerFormat(new Integer(l_baseVal), Long.class);
		} else {
			// Reached when both base and decimals are null.
			throw new RuntimeException("Argument-check for AdjustableBaseFormat has failed!");
		}
		return l_numberFormat;
	}
}
