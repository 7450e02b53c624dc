package de.galrivio.sopas.scl;

import java.util.Collection;

/**
 * Byte counters are int, so they overflow after 2,147,483,647 bytes. At 12.5 MB/s (100 Mbit/s)
 * that takes about 172 s unless the record is reset. Durations are long values in milliseconds.
 */
public interface IConnectionStatistics extends IStatistics {

    /**
     * @return Settings of connection
     */
    Settings getSettings();

    /**
     * Per-device figures sit alongside the connection-wide totals below.
     */
    Collection<IDeviceStatistics> getDeviceStatistics();

    /**
     * @return Overall byte count.
     */
    int getBytes();

    /**
     * @return Byte count sent.
     */
    int getBytesTx();

    /**
     * @return Byte count received.
     */
    int getBytesRx();

    /**
     * @return Byte count received for a valid frame.
     */
    int getBytesRxValid();

    /**
     * @return Byte count received for an invalid frame.
     */
    int getBytesRxInvalid();

    /**
     * @return Frames count received and sent.
     */
    int getFrameCount();

    /**
     * @return Frames sent.
     */
    int getFrameCountTx();

    /**
     * @return Frames received.
     */
    int getFrameCountRx();

    /**
     * Size (length in byte of payload) of smallest frame sent.
     * 
     * @return Frame size (byte).
     */
    int getFrameSizeTxMin();

    /**
     * Size (length in byte of payload) of largest frame sent.
     * 
     * @return Frame size (byte).
     */
    int getFrameSizeTxMax();

    /**
     * Average size (length in byte of payload) of all frames sent.
     * 
     * @return Average frame size (byte).
     */
    int getFrameSizeTxAverage();

    /**
     * Median size (length in byte of payload) of all frames sent.
     * 
     * @return Median frame size (byte).
     */
    int getFrameSizeTxMedian();

    /**
     * Size (length in byte of payload) of smallest frame received.
     * 
     * @return Frame size (byte).
     */
    int getFrameSizeRxMin();

    /**
     * Size (length in byte of payload) of largest frame received.
     * 
     * @return Frame size (byte).
     */
    int getFrameSizeRxMax();

    /**
     * Average size (length in byte of payload) of all frames received.
     * 
     * @return Average frame size (byte).
     */
    int getFrameSizeRxAverage();

    /**
     * Median size (length in byte of payload) of all frames received.
     * 
     * @return Median frame size (byte).
     */
    int getFrameSizeRxMedian();

    /**
     * Duration since first goOnline() (ms).
     * 
     * @return (ms)
     */
    long getDurationSinceInitialGoOnline();

    /**
     * Duration since resetRecord() or first goOnline() (ms).
     * 
     * @return (ms)
     */
    long getDurationSinceLastGoOnline();

    int getGoOnlineCount();

    float getUtilization();

}
