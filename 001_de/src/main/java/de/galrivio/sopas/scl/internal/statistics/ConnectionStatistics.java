/*
 * Collects traffic and connection figures for one connection and turns them into fixed snapshots.
 * The Builder's inner listener objects are handed to the communication framework. Each packet,
 * telegram, IO-Link transfer or state change they receive is routed into the builder's counter
 * array, two rolling windows of sizes and the connect timestamps. build copies the counters,
 * reduces each window to min, max, mean and median, derives a utilization ratio from the device
 * statistics passed in, and measures uptimes against one clock reading. reset clears the traffic
 * figures, while the reconnect count and connect timestamps are cleared only when the builder is
 * constructed.
 */
package de.galrivio.sopas.scl.internal.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.iolink.communication.IIoLinkCommunicationListener;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.scl.IConnectionStatistics;
import de.galrivio.sopas.scl.IDeviceStatistics;
import de.galrivio.sopas.scl.IMethodStatistics;
import de.galrivio.sopas.scl.IVariableStatistics;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Snapshot whose values are fixed when Builder.build creates it; the getters only read the copied
 * arrays and the final fields.
 */
public final class ConnectionStatistics implements IConnectionStatistics {

    /**
     * Directions of bytes and frames. Outgoing means the byte/frame is sent over the
     * connection to the device.
     *
     */
    enum Direction {
        /** Uplink */
        OUTGOING,
        /** Downlink */
        INCOMING
    }

    // Indices for counter variable values
    static final int IDX_COUNTERS_BYTES_TX = 0;
    static final int IDX_COUNTERS_BYTES_RX_VALID = 1;
    static final int IDX_COUNTERS_BYTES_RX_INVALID = 2;
    static final int IDX_COUNTERS_FRAMES_RX = 3;
    static final int IDX_COUNTERS_FRAMES_TX = 4;
    static final int IDX_COUNTERS_RECONNECT = 5;
    /**
     * Must stay one above the highest counter index, because it sizes both the builder's live
     * array and the copy taken in build; a new counter needs a new index below it and a larger
     * value here.
     */
    static final int COUNTER_NUMBER_OF_ELEMENTS = 6;

    // Indices for statistic variable values
    static final int IDX_STATS_TX_MIN = 0;
    static final int IDX_STATS_TX_MAX = 1;
    static final int IDX_STATS_TX_AVG = 2;
    static final int IDX_STATS_TX_MED = 3;
    static final int IDX_STATS_RX_MIN = 4;
    static final int IDX_STATS_RX_MAX = 5;
    static final int IDX_STATS_RX_AVG = 6;
    static final int IDX_STATS_RX_MED = 7;
    /**
     * Sizes the stats array filled in build; it must stay one above the highest stats index.
     */
    static final int STATS_NUMBER_OF_ELEMENTS = 8;

    /**
     * Only the most recent 1000 reported sizes per direction feed min, max, mean and median, so a
     * large packet reported 1001 times ago no longer affects the max; the byte and frame counters
     * are not windowed.
     */
    private static final int DESCRIPTIVE_STATS_WINDOW = 1000;

    private final Settings m_settings;
    /**
     * Copy of the builder's counters taken at build time, indexed by the IDX_COUNTERS_ constants.
     */
    private final int[] m_counters;
    /**
     * Window figures truncated to int at build time, indexed by the IDX_STATS_ constants.
     */
    private final int[] m_stats;
    /**
     * Nanoseconds between the first transition into ONLINE and the build call, or -1 if the
     * connection never went online.
     */
    private final long m_uptimeSinceInitialConnect;
    private final long m_uptimeSinceLastConnect;
    /**
     * Ratio of device activity time to the measurement period, kept between 0 and 1 by
     * calculateUtilization.
     */
    private final float m_utilization;
    private final Collection<IDeviceStatistics> m_deviceStatistics;

    private ConnectionStatistics(Settings settings, 
            Collection<IDeviceStatistics> deviceStatistics,
            int[] counters, int[] stats, long uptimeSinceInitialConnect, 
            long uptimeSinceLastConnect,
            float utilization) {
        m_settings = settings;
        m_counters = counters;
        m_stats = stats;
        m_uptimeSinceInitialConnect = uptimeSinceInitialConnect;
        m_uptimeSinceLastConnect = uptimeSinceLastConnect;
        m_deviceStatistics = deviceStatistics;
        m_utilization = utilization;
    }

    @Override
    public Settings getSettings() {
        return m_settings;
    }

    @Override
    public Collection<IDeviceStatistics> getDeviceStatistics() {
        return m_deviceStatistics;
    }

    @Override
    public int getBytes() {
        // Sent bytes plus all received bytes, valid and invalid; for example 100 sent, 80 valid
        // and 5 invalid gives 185.
        return getBytesTx() + getBytesRx();
    }

    @Override
    @JsonProperty
    public int getBytesTx() {
        return m_counters[IDX_COUNTERS_BYTES_TX];
    }

    @Override
    @JsonProperty
    public int getBytesRx() {
        // Includes bytes reported as invalid data, even though those never enter the Rx size
        // window.
        return getBytesRxValid() + getBytesRxInvalid();
    }

    @Override
    public int getBytesRxValid() {
        return m_counters[IDX_COUNTERS_BYTES_RX_VALID];
    }

    @Override
    public int getBytesRxInvalid() {
        return m_counters[IDX_COUNTERS_BYTES_RX_INVALID];
    }

    @Override
    public int getFrameCount() {
        return getFrameCountTx() + getFrameCountRx();
    }

    @Override
    public int getFrameCountTx() {
        return m_counters[IDX_COUNTERS_FRAMES_TX];
    }

    @Override
    public int getFrameCountRx() {
        return m_counters[IDX_COUNTERS_FRAMES_RX];
    }

    @Override
    public int getFrameSizeTxMin() {
        // Gives 0 when no size was reported since the last reset, because the empty window yields
        // NaN and the int cast turns NaN into 0.
        return m_stats[IDX_STATS_TX_MIN];
    }

    @Override
    public int getFrameSizeTxMax() {
        return m_stats[IDX_STATS_TX_MAX];
    }

    @Override
    public int getFrameSizeTxAverage() {
        // Truncated from the window mean; sizes 10 and 11 average 10.5 and are reported as 10.
        return m_stats[IDX_STATS_TX_AVG];
    }

    @Override
    public int getFrameSizeTxMedian() {
        // Median of the last window, for example 20 for sizes 10, 20 and 30.
        return m_stats[IDX_STATS_TX_MED];
    }

    @Override
    public int getFrameSizeRxMin() {
        return m_stats[IDX_STATS_RX_MIN];
    }

    @Override
    public int getFrameSizeRxMax() {
        return m_stats[IDX_STATS_RX_MAX];
    }

    @Override
    public int getFrameSizeRxAverage() {
        return m_stats[IDX_STATS_RX_AVG];
    }

    @Override
    public int getFrameSizeRxMedian() {
        return m_stats[IDX_STATS_RX_MED];
    }

    @Override
    public int getGoOnlineCount() {
        // Counts transitions into ONLINE since the builder was created; Builder.reset leaves it
        // untouched.
        return m_counters[IDX_COUNTERS_RECONNECT];
    }

    @Override
    public long getDurationSinceInitialGoOnline() {
        // Measured at build time, not when this getter is called, so an old snapshot reports a
        // shorter duration than the live connection has.
        return m_uptimeSinceInitialConnect;
    }

    @Override
    public long getDurationSinceLastGoOnline() {
        return m_uptimeSinceLastConnect;
    }

    @Override
    public float getUtilization() {
        return m_utilization;
    }

    @Override
    public String toString() {
        // Labels fill a fixed-width column and most values are right-aligned in 15 characters;
        // utilization is padded with spaces and printed with three decimals.
        return new StringBuilder()
        .append("Time since 1st goOnline[ns]")
        .append(String.format("%15d", getDurationSinceInitialGoOnline()))
        .append('\n')
        .append("Time since last goOnlin[ns]")
        .append(String.format("%15d", getDurationSinceLastGoOnline()))
        .append('\n')
        .append("GoOnline count             ")
        .append(String.format("%15d", getGoOnlineCount()))
        .append('\n')
        .append("Utilization                ")
        .append(String.format("          %.3f", getUtilization()))
        .append('\n')
        .append("Bytes                      ")
        .append(String.format("%15d", getBytes()))
        .append('\n')
        .append("Bytes Tx                   ")
        .append(String.format("%15d", getBytesTx()))
        .append('\n')
        .append("Bytes Rx                   ")
        .append(String.format("%15d", getBytesRx()))
        .append('\n')
        .append("Bytes Rx Valid             ")
        .append(String.format("%15d", getBytesRxValid()))
        .append('\n')
        .append("Bytes Rx Invalid           ")
        .append(String.format("%15d", getBytesRxInvalid()))
        .append('\n')
        .append("Frame Count                ")
        .append(String.format("%15d", getFrameCount()))
        .append('\n')
        .append("Frame Count Tx             ")
        .append(String.format("%15d", getFrameCountTx()))
        .append('\n')
        .append("Frames Tx Size min         ")
        .append(String.format("%15d", getFrameSizeTxMin()))
        .append('\n')
        .append("Frames Tx Size max         ")
        .append(String.format("%15d", getFrameSizeTxMax()))
        .append('\n')
        .append("Frames Tx Size avg         ")
        .append(String.format("%15d", getFrameSizeTxAverage()))
        .append('\n')
        .append("Frames Tx Size med         ")
        .append(String.format("%15d", getFrameSizeTxMedian()))
        .append('\n')

        .append("Frame Count Rx             ")
        .append(String.format("%15d", getFrameCountRx()))
        .append('\n')
        .append("Frames Rx Size min         ")
        .append(String.format("%15d", getFrameSizeRxMin()))
        .append('\n')
        .append("Frames Rx Size max         ")
        .append(String.format("%15d", getFrameSizeRxMax()))
        .append('\n')
        .append("Frames Rx Size avg         ")
        .append(String.format("%15d", getFrameSizeRxAverage()))
        .append('\n')
        .append("Frames Rx Size med         ")
        .append(String.format("%15d", getFrameSizeRxMedian()))
        .append('\n')
        .toString();
    }

    /**
     * The statistics builder for connections
     * 
     */
    public static final class Builder {
        private final Settings m_settings;

        /**
         * The listeners are inner instances created once per builder, so every callback writes
         * into this builder's state and each getter returns the same object every time.
         */
        private final MyPacketConnectionListener m_packetListener = new MyPacketConnectionListener();
        private final MyTelegramConnectionListener m_telegramListener = new MyTelegramConnectionListener();
        private final MyIoLinkCommunicationListener m_ioLinkCommunicationListener = 
                new MyIoLinkCommunicationListener();
        private final MyConnectionStateListener m_connectionStateListener = 
                new MyConnectionStateListener();

        /**
         * Live counters updated by reportBytes, reportFrame and the state listener; build copies
         * them so later traffic does not change a snapshot.
         */
        private final int[] m_counters = new int[COUNTER_NUMBER_OF_ELEMENTS];
        /**
         * Set by reset, which the constructor calls, so it is never null once the builder exists.
         */
        private DescriptiveStatistics m_statsTx;
        /**
         * This unbounded instance is replaced by a windowed one in the constructor's reset call.
         */
        private DescriptiveStatistics m_statsRxValid = new DescriptiveStatistics();
        /**
         * -1 means no transition into ONLINE has been seen yet; build then reports -1 durations.
         */
        private long m_timestampInitialConnect;
        private long m_timestampLastConnect;
        /**
         * Start of the utilization period; calculateUtilization measures elapsed time from here.
         */
        private long m_timestampReset;

        /**
         * Special mock member for testing only!
         */
        private long m_mockedValueForDurationOfPeriod;

        /**
         * The builder must be bound to a settings instance
         * 
         * @param settings
         *            the settings
         */
        public Builder(Settings settings) {
            m_settings = settings;
            // reset must run first so that the windows and period start exist;
            // resetConnectionRelatedStuff then clears the connect state that reset skips.
            reset();
            resetConnectionRelatedStuff();
        }

        /**
         * get the listener that must be passed to the framework
         * 
         * @return the instance
         */
        public PacketConnectionListener getPacketConnectionListener() {
            // Returns the same instance on every call; it feeds this builder's byte counters and
            // size windows.
            return m_packetListener;
        }

        public TelegramConnectionListener getTelegramConnectionListener() {
            return m_telegramListener;
        }

        public IIoLinkCommunicationListener getIOLinkComminicationListener() {
            return m_ioLinkCommunicationListener;
        }

        /**
         * get the listener that must be passed to the framework
         * 
         * @return the instance
         */
        public IConnectionStateListener getConnectionStateListener() {
            return m_connectionStateListener;
        }

        /**
         * resets the counters and statistcs of connection and all belonging objects
         */
        public synchronized void reset() {
            // Clears every counter except the reconnect count, so go-online totals survive a
            // statistics reset.
            for (int i = 0; i < COUNTER_NUMBER_OF_ELEMENTS; i++) {
                if (IDX_COUNTERS_RECONNECT != i) // 'reconnect' cannot reset to 0!
                {
                    m_counters[i] = 0;
                }
            }
            // Fresh windows drop all earlier sizes, so min, max, mean and median start over after
            // a reset.
            m_statsTx = new DescriptiveStatistics(DESCRIPTIVE_STATS_WINDOW);
            m_statsRxValid = new DescriptiveStatistics(DESCRIPTIVE_STATS_WINDOW);
            // Restarts the utilization period at the moment of reset.
            m_timestampReset = System.nanoTime();
            // -1 makes calculateUtilization use the real clock again, so a reset also cancels a
            // duration set through setDurationOfPeriod.
            m_mockedValueForDurationOfPeriod = -1L;
        }

        /**
         * Special mock member for testing only!
         * 
         * @param duration
         */
        void setDurationOfPeriod(long duration) {
            // Any value other than -1 replaces the elapsed time in calculateUtilization until the
            // next reset; passing -1 restores the real clock.
            m_mockedValueForDurationOfPeriod = duration;
        }

        /**
         * builds a new statistics copy
         * 
         * @param deviceStatistics
         *            list of statistics for all connected devices
         * @return the statistics instance
         */
        public synchronized ConnectionStatistics build(Collection<IDeviceStatistics> deviceStatistics) {
            // Copies the counters so that the snapshot keeps its values while reporting continues.
            final int[] l_counters = new int[COUNTER_NUMBER_OF_ELEMENTS];
            System.arraycopy(m_counters, 0, l_counters, 0, COUNTER_NUMBER_OF_ELEMENTS);
            final int[] l_stats = new int[STATS_NUMBER_OF_ELEMENTS];
            // Each figure is truncated to int; an empty window gives NaN, which the cast turns
            // into 0.
            l_stats[IDX_STATS_TX_MIN] = (int) m_statsTx.getMin();
            l_stats[IDX_STATS_TX_MAX] = (int) m_statsTx.getMax();
            l_stats[IDX_STATS_TX_AVG] = (int) m_statsTx.getMean();
            l_stats[IDX_STATS_TX_MED] = (int) m_statsTx.getPercentile(50);
            l_stats[IDX_STATS_RX_MIN] = (int) m_statsRxValid.getMin();
            l_stats[IDX_STATS_RX_MAX] = (int) m_statsRxValid.getMax();
            l_stats[IDX_STATS_RX_AVG] = (int) m_statsRxValid.getMean();
            l_stats[IDX_STATS_RX_MED] = (int) m_statsRxValid.getPercentile(50);

            // Uses the device statistics passed in for this build together with the period since
            // the last reset.
            final float l_utilization = calculateUtilization(deviceStatistics);

            // One clock reading serves both durations; with the first connect at 100, the last at
            // 400 and now at 1000, they come out as 900 and 600.
            final long l_currentTime = System.nanoTime();
            // The device statistics are wrapped read-only before they go into the snapshot.
            return new ConnectionStatistics(m_settings, 
                    Collections.unmodifiableCollection(deviceStatistics), l_counters, l_stats,
                    (-1 != m_timestampInitialConnect) ? (l_currentTime - m_timestampInitialConnect) : (-1),
                            (-1 != m_timestampLastConnect) ? (l_currentTime - m_timestampLastConnect) : (-1),
                                    l_utilization);
        }

        /*
         * private methods
         */

        private void resetConnectionRelatedStuff() {
            // Only the constructor calls this, so the initial-connect timestamp and the reconnect
            // count persist across reset.
            m_timestampInitialConnect = -1;
            m_timestampLastConnect = -1;
            m_counters[IDX_COUNTERS_RECONNECT] = 0;
        }

        /**
         * listener method for communication framework
         * 
         * @param tx
         * @param rxValid
         * @param rxInvalid
         */
        private synchronized void reportBytes(int tx, int rxValid, int rxInvalid) {
            // Each call stands for one packet or transfer, so the windows hold per-packet sizes;
            // zero arguments add nothing to the windows, and a send reported as (size, 0, 0) feeds
            // only the Tx window.
            m_counters[IDX_COUNTERS_BYTES_TX] += tx;
            m_counters[IDX_COUNTERS_BYTES_RX_VALID] += rxValid;
            m_counters[IDX_COUNTERS_BYTES_RX_INVALID] += rxInvalid;
            if (tx > 0) {
                m_statsTx.addValue(tx);
            }
            if (rxValid > 0) {
                m_statsRxValid.addValue(rxValid);
            }
        }

        /**
         * listener method for communication framework
         * 
         * @param direction
         */
        private synchronized void reportFrame(Direction direction) {
            // Any other value, including null, changes neither frame counter.
            if (Direction.OUTGOING == direction) {
                m_counters[IDX_COUNTERS_FRAMES_TX]++;
            } else if (Direction.INCOMING == direction) {
                m_counters[IDX_COUNTERS_FRAMES_RX]++;
            }
        }

        private float calculateUtilization(Collection<IDeviceStatistics> deviceStatistics) {
            // get period
            final long l_durationOfPeriod;
            // The real elapsed time since reset is used unless a test duration was set.
            if (m_mockedValueForDurationOfPeriod == -1) {
                l_durationOfPeriod = System.nanoTime() - m_timestampReset;
            } else {
                l_durationOfPeriod = m_mockedValueForDurationOfPeriod;
            }

            // collect data
            long l_summarizedDurationOfActivities = 0;
            // Adds up average duration times count for reads, writes and method calls of each
            // device; for example reads averaging 2000 over 50 calls plus writes averaging 1000
            // over 10 calls give 110000.
            for (IDeviceStatistics l_devStats : deviceStatistics) {
                final IVariableStatistics l_varStats = l_devStats.getSummarizedVariableStatistics();
                l_summarizedDurationOfActivities += l_varStats.getReadDurationAvg() * l_varStats.getReadCounter();
                l_summarizedDurationOfActivities += l_varStats.getWriteDurationAvg() * l_varStats.getWriteCounter();
                final IMethodStatistics l_mthStats = l_devStats.getSummarizedMethodStatistics();
                l_summarizedDurationOfActivities += l_mthStats.getInvocationDurationAvg() * l_mthStats.getCounter();
            }

            // summarize
            if ((l_durationOfPeriod == 0) || (l_summarizedDurationOfActivities == 0)) {
                return 0.0f;
            }
            // Continuing the example, 110000 activity over a period of 1000000 gives 0.11.
            final float l_ret = (float) l_summarizedDurationOfActivities / l_durationOfPeriod;
            // A negative period from a test value gives a negative ratio, and activity summed
            // across devices can exceed the period; both are clamped into 0 to 1.
            if (l_ret < 0) {
                return 0.0f;
            }
            if (l_ret > 1) {
                return 1.0f;
            }
            return l_ret;
        }

        /*
         * private class
         */

        private final class MyPacketConnectionListener extends PacketConnectionListener {
            @Override
            public void sendingPacket(ByteBuffer packet) {
                reportBytes(packet.getSize(), 0, 0);
            }

            @Override
            public void receivingPacket(ByteBuffer packet) {
                reportBytes(0, packet.getSize(), 0);
            }

            @Override
            public void receivingInvalidData(ByteBuffer data) {
                // Invalid data counts only toward the invalid-byte counter and never enters a size
                // window.
                reportBytes(0, 0, data.getSize());
            }
        }

        private final class MyTelegramConnectionListener extends TelegramConnectionListener {
            /**
             * Telegrams count frames only; their bytes arrive through the packet listener.
             */
            @Override
            public void sendingTelegram(Telegram telegram) {
                reportFrame(Direction.OUTGOING);
            }

            @Override
            public void receivingTelegram(Telegram telegram) {
                reportFrame(Direction.INCOMING);
            }
        }

        private final class MyIoLinkCommunicationListener implements IIoLinkCommunicationListener {
            /**
             * Each IO-Link transfer is counted as both bytes and one frame, since no separate
             * telegram callbacks are involved here.
             */
            @Override
            public void dataReceived(ContentType type, ByteBuffer data) {
                reportBytes(0, data.getSize(), 0);
                reportFrame(Direction.INCOMING);
            }

            @Override
            public void dataSent(ContentType type, ByteBuffer data) {
                reportBytes(data.getSize(), 0, 0);
                reportFrame(Direction.OUTGOING);
            }
        }

        private final class MyConnectionStateListener implements IConnectionStateListener {
            @Override
            public void connectionStateChanged(IConnection.State oldState, IConnection.State newState) {
                // Only a change into ONLINE from another state counts, so repeated
                // ONLINE-to-ONLINE notifications are ignored; the initial timestamp is set once
                // and the last timestamp on every such change.
                if ((IConnection.State.ONLINE != oldState) && (IConnection.State.ONLINE == newState)) {
                    if (-1 == m_timestampInitialConnect) {
                        m_timestampInitialConnect = System.nanoTime();
                    }
                    m_timestampLastConnect = System.nanoTime();
                    m_counters[IDX_COUNTERS_RECONNECT]++;
                }
            }
        }

    }

}
