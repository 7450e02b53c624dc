/*
 * Holds one sample: a timestamp, its values, and one flag per plotter marking whether that plotter
 * has drawn it. Plotters read and set the flags by their own index.
 */
package de.galrivio.sopas.fxgui.controls.ytplotter;

import java.util.Arrays;

public final class ValueSet {

    private final Number[] m_values;
    private final long m_timestamp;
    private boolean[] m_digestedForPlotter;

    public ValueSet(long timestamp, Number[] values) {
        m_timestamp = timestamp;
        m_values = values;

        // Holds two flags by default. An index beyond the array length makes isDigested and
        // setDigested throw ArrayIndexOutOfBoundsException.
        m_digestedForPlotter = new boolean[2];
    }

    public ValueSet(long timestamp, Number[] values, boolean[] digested) {
        this(timestamp, values);
        // Replaces the default flags with the caller's array itself, so that array's length sets
        // which plotter indexes are valid.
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
            .append(", timestamp=").append(getTimestamp()).append("");

        for (int i = 0; i < m_digestedForPlotter.length; i++) {
            l_builder.append(new StringBuilder(", digested[").append(i).append("]=").append(m_digestedForPlotter[i]).toString());
        }

        return l_builder.toString();
    }

    public void setDigested(int index, boolean digested) {
        this.m_digestedForPlotter[index] = digested;
    }
}
