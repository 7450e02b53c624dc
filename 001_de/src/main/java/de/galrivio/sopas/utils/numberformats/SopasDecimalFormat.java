/*
 * Extends DecimalFormat so that, before a finite double is formatted, it is rounded with
 * BigDecimal using a stored rounding mode, half-up unless the constructor is given another. For
 * patterns with an exponent it formats once to read the exponent and rounds to the maximum
 * fraction digits minus that exponent. toString returns the pattern.
 */
package de.galrivio.sopas.utils.numberformats;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;

public class SopasDecimalFormat extends DecimalFormat
{

	public static final int DEFAULT_ROUNDING_MODE = BigDecimal.ROUND_HALF_UP;

	private static final String EXPONENTIAL_PATTERN_IDENTIFIER = "E";
	private final int m_roundingMode;

	public SopasDecimalFormat()
	{
		super();
		this.m_roundingMode = DEFAULT_ROUNDING_MODE;
	}

	public SopasDecimalFormat(String pattern)
	{
		super(pattern);
		this.m_roundingMode = DEFAULT_ROUNDING_MODE;
	}

	public SopasDecimalFormat(String pattern, int roundingMode)
	{
		super(pattern);
		this.m_roundingMode = roundingMode;
	}

	@SuppressWarnings("boxing")
	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		int l_fractionDigits;
		if(!Double.isInfinite(number) && !Double.isNaN(number))
		{
			// An "E" anywhere in the pattern, in either case, selects scientific rounding.
			if(super.toPattern().toUpperCase().contains(EXPONENTIAL_PATTERN_IDENTIFIER))
			{
				//scientific syntax: the number is formatted first to read its exponent

				String l_formattedNumber = super.format(number, new StringBuffer(), pos).toString();

				// E.g. pattern "0.00E0" formats 12345 as "1.23E4", so the exponent is 4 and the
				// scale is 2 - 4 = -2, which rounds 12345 to 12300.
				int l_exponent = Integer.parseInt(l_formattedNumber.substring(l_formattedNumber.indexOf(EXPONENTIAL_PATTERN_IDENTIFIER) + 1));

				l_fractionDigits = getMaximumFractionDigits() - l_exponent;

			}
			else
			{
				l_fractionDigits = getMaximumFractionDigits();
			}

			// BigDecimal takes the exact binary value of the double, so 0.125 with 2 digits rounds
			// half-up to 0.13.
			number = (new BigDecimal(number)).setScale(/*roundingScale*/l_fractionDigits, m_roundingMode).doubleValue();
		}

		return super.format(number, toAppendTo, pos);
	}

	/**
	 * Returns the pattern of this format.
	 */
	@SuppressWarnings({"hiding", "javadoc"})

	@Override
	public String toString()
	{
		// Returns the pattern, not the object identity.
		return super.toPattern();
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return super.equals(obj);
	}

}
