/*
 * Represents one hwUpdateNumber: header line as an inclusive range of HwNumber values; a line with
 * a single number gives a one-value range. SSPHeader.Builder collects one range per such line, and
 * contains() tests a given number against the bounds.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.List;

/**
 * This class is used to denote a hardware range. In the SSP header,
 * the <tt>hwUpdateNumber:</tt> keyword has a list of <tt>HwNumber</tt>
 * to decide if the file can be used for an update or not.
 */
final class HwRange implements IHwRange {
    private static final String DELIMITER = "...";

    private static final int IDX_KEYWORD = 0;
    private static final int IDX_MINVALUE = 1;
    private static final int IDX_MAXVALUE = 2;

    private final HwNumber m_minValue;
    private final HwNumber m_maxValue;

    /**
     * Equal bounds form a one-number range. A minimum above the maximum throws
     * IllegalArgumentException.
     */
    private HwRange(HwNumber minValue, HwNumber maxValue) {
        // Test sanity of boundaries
        if (minValue.compareTo(maxValue) > 0)
            throw new IllegalArgumentException();

        m_minValue = minValue;
        m_maxValue = maxValue;
    }

    @Override
    public HwNumber getMinValue() {
        return m_minValue;
    }

    @Override
    public HwNumber getMaxValue() {
        return m_maxValue;
    }

    @Override
    public boolean contains(HwNumber number) {
        // Both bounds are inclusive: for 00010000 to 00020000, both 00010000 and 00020000 are
        // contained, but 00020001 is not.
        if (number.compareTo(m_minValue) >= 0 && number.compareTo(m_maxValue) <= 0)
            return true;

        return false;
    }

    @Override
    public String toString() {
        StringBuilder l_ret = new StringBuilder().append(getMinValue());
        // A one-value range prints as just its number and a wider range as min...max, for example
        // 00010000...00020000. This form is output only, since the builder reads the bounds as
        // separate tokens.
        if (!getMaxValue().equals(getMinValue()))
            l_ret.append(DELIMITER).append(getMaxValue());

        return l_ret.toString();
    }

    /**
     * Used to build an instance of <tt>HwRange</tt>.
     * <code>HwRange</code> instances are immutable. To build one, do sth. like this:
     * <pre>
     * HwRange.Builder l_builder = new HwRange.Builder(line);
     * HwRange l_range = l_builder.build();
     * </pre>
     */
    static final class Builder {
        private final HwNumber m_minValue;
        private final HwNumber m_maxValue;

        Builder(List<String> line) {
            if (!Constants.KEYWORD_HW_UPDATE_NUMBER.equals(line.get(IDX_KEYWORD)))
                throw new IllegalArgumentException("Can't build HwRange from line: " + line);

            int l_size = line.size();
            // Two tokens mean the keyword plus one number; three mean the keyword, the minimum and
            // the maximum. Any other count is refused.
            if (l_size == 2) {
                m_minValue = new HwNumber(line.get(IDX_MINVALUE));
                m_maxValue = m_minValue; // optimization
            } else if (l_size == 3) {
                m_minValue = new HwNumber(line.get(IDX_MINVALUE));
                m_maxValue = new HwNumber(line.get(IDX_MAXVALUE));
            } else {
                throw new IllegalArgumentException("Can't build HwRange from line: " + line);
            }
        }

        HwRange build() {
            return new HwRange(m_minValue, m_maxValue);
        }
    }
}
