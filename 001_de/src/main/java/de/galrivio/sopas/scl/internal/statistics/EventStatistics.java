/*
 * Counts received events and, when the builder is created with time measurement on, tracks the
 * nanosecond gaps between consecutive event timestamps. Callers feed timestamps to
 * Builder.reportEvent, then Builder.build snapshots the counter and the min, max, mean and
 * standard deviation of the gaps into an immutable EventStatistics whose getters read a
 * fixed-index long array. Builder.reset clears the counter and gap data so a new measuring window
 * can start. All three builder methods synchronize on the builder, so reports, resets and builds
 * never interleave.
 */
package de.galrivio.sopas.scl.internal.statistics;

import de.galrivio.sopas.scl.IEventStatistics;

import java.util.Arrays;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/*
 * Statistics for received events
 */
public final class EventStatistics implements IEventStatistics {

    /**
     * Slots of the m_stats array; STATS_NUMBER_OF_ELEMENTS is its length, so a new slot needs a
     * new index below it and a larger length.
     */
    static final int IDX_STATS_COUNTER = 0;
    static final int IDX_STATS_INTERVAL_MIN = 1;
    static final int IDX_STATS_INTERVAL_MAX = 2;
    static final int IDX_STATS_INTERVAL_AVG = 3;
    static final int IDX_STATS_INTERVAL_STDDEV = 4;
    static final int STATS_NUMBER_OF_ELEMENTS = 5;

    private final String m_eventName;
    /**
     * Filled by Builder.build; the interval slots hold -1 when no gap was measured, and the
     * getters return that -1 unchanged.
     */
    private final long[] m_stats;

    private EventStatistics(final String eventName, final long[] stats) {
        m_eventName = eventName;
        m_stats = stats;
    }

    @Override
    public String getEventName() {
        return m_eventName;
    }

    @Override
    public int getEventCounter() {
        // The counter slot was filled from an int in build, so narrowing it back loses nothing.
        return (int) m_stats[IDX_STATS_COUNTER];
    }

    @Override
    public long getEventIntervalMin() {
        return m_stats[IDX_STATS_INTERVAL_MIN];
    }

    @Override
    public long getEventIntervalMax() {
        return m_stats[IDX_STATS_INTERVAL_MAX];
    }

    @Override
    public long getEventIntervalAvg() {
        return m_stats[IDX_STATS_INTERVAL_AVG];
    }

    @Override
    public long getEventIntervalStdDev() {
        return m_stats[IDX_STATS_INTERVAL_STDDEV];
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Counter                    ").append(String.format("%10d", getEventCounter())).append('\n')
                .append("Interval min          [ns] ").append(String.format("%10d", getEventIntervalMin())).append('\n')
                .append("Interval max          [ns] ").append(String.format("%10d", getEventIntervalMax())).append('\n')
                .append("Interval avg          [ns] ").append(String.format("%10d", getEventIntervalAvg())).append('\n')
                .append("Interval stddev       [ns] ").append(String.format("%10d", getEventIntervalStdDev())).append('\n')
                .toString();
    }

    public static final class Builder {

        private final boolean m_isSupportingTimeMeasurement;
        private SummaryStatistics m_stats;
        private int m_counter;
        private long m_timestampReceivedLastEvent;

        public Builder(final boolean isSupportingTimeMeasurement) {
            m_isSupportingTimeMeasurement = isSupportingTimeMeasurement;
            reset();
        }

        public synchronized Builder reportEvent(final long timestampInNs) {

            if (m_isSupportingTimeMeasurement) {

                // -1 marks that no event has been received yet
                if (-1L != m_timestampReceivedLastEvent) {
                    // Example: timestamps 100, 250 and 400 give gaps 150 and 150, so build reports
                    // counter 3, min, max and avg 150, and stddev 0.
                    long duration = timestampInNs - m_timestampReceivedLastEvent;
                    m_stats.addValue(duration);
                }

                m_timestampReceivedLastEvent = timestampInNs;
            }

            // Counted even when time measurement is off, so the counter is available in both
            // modes.
            m_counter++;
            return this;
        }

        public synchronized void reset() {
            if (m_isSupportingTimeMeasurement) {
                m_stats = new SummaryStatistics();
            } else {
                m_stats = null;
            }

            m_timestampReceivedLastEvent = -1L;
            m_counter = 0;
        }

        public synchronized EventStatistics build(final String eventName) {
            long[] stats = new long[STATS_NUMBER_OF_ELEMENTS];
            // -1 marks every interval slot as unavailable unless the branch below overwrites it,
            // for instance with time measurement off or fewer than two events reported since the
            // last reset.
            Arrays.fill(stats, -1L);

            stats[IDX_STATS_COUNTER] = m_counter;

            if (m_isSupportingTimeMeasurement && (null != m_stats) && (m_stats.getN() > 0L)) {
                // Casting the double results truncates toward zero, so a mean gap of 150.9 ns is
                // stored as 150.
                stats[IDX_STATS_INTERVAL_MIN] = (long) m_stats.getMin();
                stats[IDX_STATS_INTERVAL_MAX] = (long) m_stats.getMax();
                stats[IDX_STATS_INTERVAL_AVG] = (long) m_stats.getMean();
                stats[IDX_STATS_INTERVAL_STDDEV] = (long) m_stats.getStandardDeviation();
            }

            return new EventStatistics(eventName, stats);
        }
    }
}
