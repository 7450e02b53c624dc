/*
 * Pairs a timestamp in milliseconds with one sample's values array, slot 0 raw and slot 1
 * averaged; the array is kept and returned as given, not copied.
 */
package de.galrivio.sopas.standardcontrols.ytplotter;

import java.util.Arrays;

final class ValueSet {

    private final long m_timestamp;
	private final Number m_values[];

	ValueSet(long timestamp, Number values[]) {
        m_timestamp = timestamp;
		m_values = values;
    }

    long getTimestamp() {
        return m_timestamp;
    }

	Number[] getValues () {
		return m_values;
    }

    @Override
    public String toString() {
        return Arrays.toString(m_values) + " [" + getTimestamp() + "]";
    }

}
