/*
 * Pairs a timestamp with an array of sampled values and one digested flag per plotter, so several
 * plotters reading the same model can each plot an entry once. The arrays are kept as passed, not
 * copied, so changes made through them are shared.
 */
package de.galrivio.sopas.one.fx.controls.ytplotter;

import java.util.Arrays;

public final class ValueSet {
    private final long m_timestamp;
    private final Number[] m_values;
    private boolean[] m_digestedForPlotter;

    public ValueSet(long timestamp, Number[] values) {
        this.m_timestamp = timestamp;
        this.m_values = values;
        // Without an explicit flag array only two plotter slots exist, so the valid indices are 0
        // and 1.
        this.m_digestedForPlotter = new boolean[2];
    }
    
    
    public ValueSet(long timestamp, Number[] values, boolean[] digested) {
        this(timestamp, values);
        m_digestedForPlotter = digested;
    }

    public long getTimestamp() {
        return m_timestamp;
    }
    
    public boolean isDigested(int index) {
        return m_digestedForPlotter[index];
    }

    public Number[] getValues() {
        return m_values;
    }
    
    @Override
    public String toString() {
        StringBuilder l_builder = new StringBuilder()
                .append("values=").append(Arrays.toString(m_values))
                .append(", timestamp=").append(getTimestamp())
                .append("");
        for (int i = 0; i < m_digestedForPlotter.length; i++) {
            l_builder.append(new StringBuilder(", digested[").append(i).append("]=").append(m_digestedForPlotter[i]).toString());
        }
        return l_builder.toString();
    }

    public void setDigested(int index, boolean digested) {
        m_digestedForPlotter[index] = digested;
    }

}
