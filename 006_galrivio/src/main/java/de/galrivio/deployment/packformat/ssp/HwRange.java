/*
 * Models an inclusive range of hardware numbers read from one tokenized header line. The nested
 * Builder checks the keyword and the token count, and build() checks that the minimum does not
 * exceed the maximum.
 */
package de.galrivio.deployment.packformat.ssp;

import java.util.List;

/**
	Class to model the hwUpdateNumber lines in SSP files. A line holds either
	a single hardware number or a minimum and a maximum hardware number.
*/
final class HwRange implements IHwRange {
	private static final String DELIMITER = "-";
	private static final int IDX_KEYWORD = 0;
	private static final int IDX_MINVALUE = 1;
	private static final int IDX_MAXVALUE = 2;
		
	private final HwNumber m_minValue;
	private final HwNumber m_maxValue;
	
	private HwRange(final HwNumber minValue, final HwNumber maxValue) {
		// Reversed bounds such as 00002000 to 00001000 are rejected, while equal bounds form a
		// single-number range.
		if(minValue.compareTo(maxValue) > 0) {
			throw new IllegalArgumentException();
		}
		this.m_minValue = minValue;
		this.m_maxValue = maxValue;
	}

	public HwNumber getMinValue() {
		return this.m_minValue;
	}

	public HwNumber getMaxValue() {
		return this.m_maxValue;
	}

	public boolean contains(final HwNumber number) {
		// Both ends are inclusive: for 00001000-00002000, the numbers 00001000 and 00002000 are
		// contained and 00002001 is not.
		return number.compareTo(this.m_minValue) >= 0 && number.compareTo(this.m_maxValue) <= 0;
	}

	public String toString() {
		final StringBuilder             l_ret = new StringBuilder().append(getMinValue());
		// A single-number range prints as one number, such as "00001000", and a wider range prints
		// as "00001000-00002000", keeping the stored leading zeros.
		if(!getMaxValue().equals(getMinValue())) {
			l_ret.append(DELIMITER).append(getMaxValue());
		}
		return l_ret.toString();
	}

	static final class Builder {
		private final HwNumber m_minValue;
		private final HwNumber m_maxValue;
	
		Builder(final List<String> line) {
			// Two tokens mean a single number and three tokens mean a minimum and a maximum; any
			// other count or keyword falls through to the exception.
			if("hwUpdateNumber:".equals(line.get(IDX_KEYWORD))) {
				if(line.size() == 2) {
					this.m_minValue = new HwNumber(line.get(IDX_MINVALUE));
					this.m_maxValue = this.m_minValue;
					return;
				} else if(line.size() == 3) {
					this.m_minValue = new HwNumber(line.get(IDX_MINVALUE));
					this.m_maxValue = new HwNumber(line.get(IDX_MAXVALUE));
					return;
				}
			}
			throw new IllegalArgumentException("Can't build HwRange from line: " + line);
		}
		
		HwRange build() {
			return new HwRange(this.m_minValue, this.m_maxValue);
		}
	}
}
