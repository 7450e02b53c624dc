package de.galrivio.sopas.scl.internal.statistics;

import de.galrivio.sopas.communication.sync.napi4.AccessModeException;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.MethodTerminatedException;
import de.galrivio.sopas.communication.sync.napi4.NotSupportedException;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.napi4.SessionException;
import de.galrivio.sopas.communication.sync.napi4.SocketException;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.scl.IVariableStatistics;

import java.util.Arrays;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * Immutable snapshot of counters and of read, write and event statistics for one variable.
 * Instances come only from Builder, which hands over freshly copied arrays.
 */
public final class VariableStatistics implements IVariableStatistics {

  /**
   * Enumeration of possible directions. Those enum constants are used to specify data flow direction.
   */
  public enum Direction {
    /** Read data (from device to application). */
    READ,
    /** Write data (from application to device). */
    WRITE;
  }

  /** Index into counter array (see {@link #m_counters}) representing the read counter. */
  public static final int IDX_COUNTERS_READ = 0;
  /** Index into counter array (see {@link #m_counters}) representing the write counter. */
  public static final int IDX_COUNTERS_WRITE = 1;
  /** Index into counter array (see {@link #m_counters}) representing the event counter. */
  public static final int IDX_COUNTERS_EVENT = 2;
  /** Index into counter array (see {@link #m_counters}) representing the regular result counter. */
  public static final int IDX_COUNTERS_RESULT_REGULAR = 3;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'access error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_ACCESSMODE = 4;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'connect error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_CONNECT = 5;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'result error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_SRT = 6;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'method-terminated error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_METHOD_TERMINATED = 7;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'not-supported error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_NOT_SUPPORTED = 8;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'protocol error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_PROTOCOL = 9;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'session error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_SESSION = 10;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'socket error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_SOCKET = 11;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'timeout error'. */
  public static final int IDX_COUNTERS_RESULT_ERROR_TIMEOUT = 12;
  /** Index into counter array (see {@link #m_counters}) representing the result counter for 'unknown error'. */
  public static final int IDX_COUNTERS_RESULT_UNKNOWN = 13;
  /** Number of elements in counter array (see {@link #m_counters}). */
  public static final int COUNTER_NUMBER_OF_ELEMENTS = 14;

  /** Index into statistics array (see {@link #m_stats}) representing the read duration minimum. */
  public static final int IDX_STATS_READ_DURATION_MIN = 0;
  /** Index into statistics array (see {@link #m_stats}) representing the read duration maximum. */
  public static final int IDX_STATS_READ_DURATION_MAX = 1;
  /** Index into statistics array (see {@link #m_stats}) representing the read duration average. */
  public static final int IDX_STATS_READ_DURATION_AVG = 2;
  /** Index into statistics array (see {@link #m_stats}) representing the read duration standard deviation. */
  public static final int IDX_STATS_READ_DURATION_STDDEV = 3;
  /** Index into statistics array (see {@link #m_stats}) representing the write duration minimum. */
  public static final int IDX_STATS_WRITE_DURATION_MIN = 4;
  /** Index into statistics array (see {@link #m_stats}) representing the write duration maximum. */
  public static final int IDX_STATS_WRITE_DURATION_MAX = 5;
  /** Index into statistics array (see {@link #m_stats}) representing the write duration average. */
  public static final int IDX_STATS_WRITE_DURATION_AVG = 6;
  /** Index into statistics array (see {@link #m_stats}) representing the write duration standard deviation. */
  public static final int IDX_STATS_WRITE_DURATION_STDDEV = 7;
  /** Index into statistics array (see {@link #m_stats}) representing the event interval minimum. */
  public static final int IDX_STATS_EVENT_INTERVAL_MIN = 8;
  /** Index into statistics array (see {@link #m_stats}) representing the event interval maximum. */
  public static final int IDX_STATS_EVENT_INTERVAL_MAX = 9;
  /** Index into statistics array (see {@link #m_stats}) representing the event interval average. */
  public static final int IDX_STATS_EVENT_INTERVAL_AVG = 10;
  /** Index into statistics array (see {@link #m_stats}) representing the event interval standard deviation. */
  public static final int IDX_STATS_EVENT_INTERVAL_STDDEV = 11;
  /** Number of elements in statistics array (see {@link #m_stats}). */
  public static final int STATS_NUMBER_OF_ELEMENTS = 12;

  /** Reference to the variable's name. */
  private final String m_variableName;

  /** Holds all collected counter values for one single variable. */
  private final int[] m_counters;
  /** Holds all collected statistics values like duration for one single variable. */
  private final long[] m_stats;

  /**
   * Hidden constructor. Instances of this class may only be created by {@link Builder}
   * @param variableName corresponding variable's name
   * @param counters the counters
   * @param stats the statistics
   */
  private VariableStatistics(String variableName, int[] counters, long[] stats) {
    // The arrays are stored without copying; immutability rests on Builder.build passing arrays
    // that nothing else references.
    m_variableName = variableName;
    m_counters = counters;
    m_stats = stats;
  }


  /***************************************************************************
   * !!! BEGIN INTERFACE IVariableStatistics !!!
   ***************************************************************************/

  @Override
  public String getVariableName() {
    return m_variableName;
  }


  @Override
  public String getEventName() {
    // Returns the same name as getVariableName; events and the variable share one name.
    return m_variableName;
  }


  @Override
  public int getCounter() {
    // Sums the read, write and event counts; for example, 3 reads, 2 writes and 4 events give 9.
    // The result counters are fed only by reads and writes, so events never show up in the
    // regular, error or unknown counts.
    return getReadCounter() + getWriteCounter() + getEventCounter();
  }


  @Override
  public int getReadCounter() {
    return m_counters[IDX_COUNTERS_READ];
  }


  @Override
  public int getWriteCounter() {
    return m_counters[IDX_COUNTERS_WRITE];
  }


  @Override
  public int getEventCounter() {
    return m_counters[IDX_COUNTERS_EVENT];
  }


  @Override
  public int getCounterResultRegular() {
    return m_counters[IDX_COUNTERS_RESULT_REGULAR];
  }


  @Override
  public int getCounterResultError() {
    // Sums the nine error buckets only; the unknown counter is excluded, so regular + error +
    // unknown equals the number of reads and writes whose type was 1 or 2.
    return getCounterResultErrorAccessmode() + getCounterResultErrorConnect() + getCounterResultErrorSRT()
            + getCounterResultErrorMethodTerminated() + getCounterResultErrorNotSupported() + getCounterResultErrorProtocol()
            + getCounterResultErrorSession() + getCounterResultErrorSocket() + getCounterResultErrorTimeout();
  }


  @Override
  public int getCounterResultErrorAccessmode() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_ACCESSMODE];
  }


  @Override
  public int getCounterResultErrorConnect() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_CONNECT];
  }


  @Override
  public int getCounterResultErrorSRT() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_SRT];
  }


  @Override
  public int getCounterResultErrorMethodTerminated() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_METHOD_TERMINATED];
  }


  @Override
  public int getCounterResultErrorNotSupported() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_NOT_SUPPORTED];
  }


  @Override
  public int getCounterResultErrorProtocol() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_PROTOCOL];
  }


  @Override
  public int getCounterResultErrorSession() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_SESSION];
  }


  @Override
  public int getCounterResultErrorSocket() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_SOCKET];
  }


  @Override
  public int getCounterResultErrorTimeout() {
    return m_counters[IDX_COUNTERS_RESULT_ERROR_TIMEOUT];
  }


  @Override
  public int getCounterResultUnknown() {
    return m_counters[IDX_COUNTERS_RESULT_UNKNOWN];
  }


  @Override
  public long getReadDurationMin() {
    return m_stats[IDX_STATS_READ_DURATION_MIN];
  }


  @Override
  public long getReadDurationMax() {
    return m_stats[IDX_STATS_READ_DURATION_MAX];
  }


  @Override
  public long getReadDurationAvg() {
    return m_stats[IDX_STATS_READ_DURATION_AVG];
  }


  @Override
  public long getReadDurationStdDev() {
    return m_stats[IDX_STATS_READ_DURATION_STDDEV];
  }


  @Override
  public long getWriteDurationMin() {
    return m_stats[IDX_STATS_WRITE_DURATION_MIN];
  }


  @Override
  public long getWriteDurationMax() {
    return m_stats[IDX_STATS_WRITE_DURATION_MAX];
  }


  @Override
  public long getWriteDurationAvg() {
    return m_stats[IDX_STATS_WRITE_DURATION_AVG];
  }


  @Override
  public long getWriteDurationStdDev() {
    return m_stats[IDX_STATS_WRITE_DURATION_STDDEV];
  }


  @Override
  public long getEventIntervalMin() {
    return m_stats[IDX_STATS_EVENT_INTERVAL_MIN];
  }


  @Override
  public long getEventIntervalMax() {
    return m_stats[IDX_STATS_EVENT_INTERVAL_MAX];
  }


  @Override
  public long getEventIntervalAvg() {
    return m_stats[IDX_STATS_EVENT_INTERVAL_AVG];
  }


  @Override
  public long getEventIntervalStdDev() {
    return m_stats[IDX_STATS_EVENT_INTERVAL_STDDEV];
  }

  /***************************************************************************
   * !!! END INTERFACE IVariableStatistics !!!
   ***************************************************************************/

  @Override
  public String toString() {
    StringBuilder l_sb = new StringBuilder();
    // Each value is right-aligned in ten columns; statistics without data print as -1.
    l_sb.append("Counter                    ").append(String.format("%10d", getCounter())).append('\n');
    l_sb.append("Counter Read               ").append(String.format("%10d", getReadCounter())).append('\n');
    l_sb.append("Counter Write              ").append(String.format("%10d", getWriteCounter())).append('\n');
    l_sb.append("Counter Event              ").append(String.format("%10d", getEventCounter())).append('\n');
    l_sb.append("Counter Result Regular     ").append(String.format("%10d", getCounterResultRegular())).append('\n');
    l_sb.append("Counter Result Error       ").append(String.format("%10d", getCounterResultError())).append('\n');
    l_sb.append("Counter Result Err.Access  ").append(String.format("%10d", getCounterResultErrorAccessmode())).append('\n');
    l_sb.append("Counter Result Err.Connect ").append(String.format("%10d", getCounterResultErrorConnect())).append('\n');
    l_sb.append("Counter Result Err.SRT     ").append(String.format("%10d", getCounterResultErrorSRT())).append('\n');
    l_sb.append("Counter Result Err.MthTerm ").append(String.format("%10d", getCounterResultErrorMethodTerminated())).append('\n');
    l_sb.append("Counter Result Err.NotSupp ").append(String.format("%10d", getCounterResultErrorNotSupported())).append('\n');
    l_sb.append("Counter Result Err.Proto   ").append(String.format("%10d", getCounterResultErrorProtocol())).append('\n');
    l_sb.append("Counter Result Err.Session ").append(String.format("%10d", getCounterResultErrorSession())).append('\n');
    l_sb.append("Counter Result Err.Socket  ").append(String.format("%10d", getCounterResultErrorSocket())).append('\n');
    l_sb.append("Counter Result Err.Timeout ").append(String.format("%10d", getCounterResultErrorTimeout())).append('\n');
    l_sb.append("Counter Result Unknown     ").append(String.format("%10d", getCounterResultUnknown())).append('\n');
    l_sb.append("Read Duration min     [ns] ").append(String.format("%10d", getReadDurationMin())).append('\n');
    l_sb.append("Read Duration max     [ns] ").append(String.format("%10d", getReadDurationMax())).append('\n');
    l_sb.append("Read Duration avg     [ns] ").append(String.format("%10d", getReadDurationAvg())).append('\n');
    l_sb.append("Read Duration stddev  [ns] ").append(String.format("%10d", getReadDurationStdDev())).append('\n');
    l_sb.append("Write Duration min    [ns] ").append(String.format("%10d", getWriteDurationMin())).append('\n');
    l_sb.append("Write Duration max    [ns] ").append(String.format("%10d", getWriteDurationMax())).append('\n');
    l_sb.append("Write Duration avg    [ns] ").append(String.format("%10d", getWriteDurationAvg())).append('\n');
    l_sb.append("Write Duration stddev [ns] ").append(String.format("%10d", getWriteDurationStdDev())).append('\n');
    l_sb.append("Event Interval min    [ns] ").append(String.format("%10d", getEventIntervalMin())).append('\n');
    l_sb.append("Event Interval max    [ns] ").append(String.format("%10d", getEventIntervalMax())).append('\n');
    l_sb.append("Event Interval avg    [ns] ").append(String.format("%10d", getEventIntervalAvg())).append('\n');
    l_sb.append("Event Interval stddev [ns] ").append(String.format("%10d", getEventIntervalStdDev())).append('\n');
    return l_sb.toString();
  }

  /**
   * Accumulates read and write results and event counts for one variable. All mutators and build
   * are synchronized on the builder, so a snapshot never sees a half-applied report.
   */
  public static final class Builder {

    /** Collected counter values. */
    private int[] m_statsCounters;
    /** Collected statistic values (each one related to read data duration). */
    private final SummaryStatistics m_statsRead = new SummaryStatistics();
    /** Collected statistic values (each one related to write data duration). */
    private final SummaryStatistics m_statsWrite = new SummaryStatistics();

    /** Creates a builder with empty statistics. */
    public Builder() {
      reset();
    }

    /** Reset all contained statistics data. */
    public synchronized void reset() {
      // Clears only what this builder holds; event data held by an EventStatistics builder passed
      // to build is not touched.
      this.m_statsCounters = new int[COUNTER_NUMBER_OF_ELEMENTS];
      this.m_statsRead.clear();
      this.m_statsWrite.clear();
    }

    /**
     * Add event data (event counter).
     */
    public synchronized void reportEvent() {
      // This count reaches a snapshot only when build gets no event builder; otherwise it is
      // replaced there.
      m_statsCounters[IDX_COUNTERS_EVENT]++;
    }

    /**
     * Add TransactionResult read or written data to variable\'s statistics.
     * @param direction direction of read/write access
     * @param result transaction result
     */
    public synchronized void reportResult(Direction direction, TransactionResult result) {
      // Add statistic values
      if (Direction.READ == direction) {
        // Read and write counters are incremented before the result type is checked, so they also
        // count results that then throw.
        m_statsCounters[IDX_COUNTERS_READ]++;
        // A duration of -1 means no measured duration. The read is still counted but gives no
        // sample, so the read statistics can rest on fewer values than the read counter.
        if (-1 != result.getDuration()) {
          this.m_statsRead.addValue(result.getDuration());
        }
      } else if (Direction.WRITE == direction) {
        m_statsCounters[IDX_COUNTERS_WRITE]++;
        // Same rule as for reads: -1 is counted as a write but adds no sample.
        if (-1 != result.getDuration()) {
          this.m_statsWrite.addValue(result.getDuration());
        }
      } else {
        // A null direction matches neither branch and throws here before anything is counted.
        throw new IllegalStateException();
      }

      // Add counter values
      if (TransactionResult.TYPE_REGULAR == result.getType()) { // regular result
        m_statsCounters[IDX_COUNTERS_RESULT_REGULAR]++;
      } else if (TransactionResult.TYPE_ERROR == result.getType()) { // error result
        // Relies on every type-2 result being an ErrorResult; any other class throws
        // ClassCastException here.
        ErrorResult l_errorResult = (ErrorResult) result;
        if (null != l_errorResult.getCause()) {
          // The first matching instanceof check wins. If one of these exception types extends
          // another, reordering the checks changes which bucket counts it. Causes of any other
          // class land in the unknown bucket.
          if (l_errorResult.getCause() instanceof AccessModeException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_ACCESSMODE]++;
          } else if (l_errorResult.getCause() instanceof ConnectException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_CONNECT]++;
          } else if (l_errorResult.getCause() instanceof ErrorResponseException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_SRT]++;
          } else if (l_errorResult.getCause() instanceof MethodTerminatedException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_METHOD_TERMINATED]++;
          } else if (l_errorResult.getCause() instanceof NotSupportedException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_NOT_SUPPORTED]++;
          } else if (l_errorResult.getCause() instanceof ProtocolException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_PROTOCOL]++;
          } else if (l_errorResult.getCause() instanceof SessionException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_SESSION]++;
          } else if (l_errorResult.getCause() instanceof SocketException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_SOCKET]++;
          } else if (l_errorResult.getCause() instanceof TimeoutException) {
            m_statsCounters[IDX_COUNTERS_RESULT_ERROR_TIMEOUT]++;
          } else {
            m_statsCounters[IDX_COUNTERS_RESULT_UNKNOWN]++;
          }
        } else {
          // A type-2 result without a cause counts as unknown and is therefore not part of
          // getCounterResultError.
          m_statsCounters[IDX_COUNTERS_RESULT_UNKNOWN]++;
        }
      } else {
        // A type other than 1 or 2 throws only after the read or write counter and its duration
        // sample have been recorded; no result bucket is incremented.
        throw new IllegalStateException();
      }
    }

    /**
     * Build Immutable new VariableStatistics instance.
     * @param variableName name of corresponding variable
     * @param eventStatisticsBuilder external EventStatistics builder instance, may be null
     * @return VariableStatistics instance containing actual statistics.
     */
    public synchronized VariableStatistics build(String variableName,
                                                 EventStatistics.Builder eventStatisticsBuilder) {
      // Calculate counter values
      int[] l_counters = new int[COUNTER_NUMBER_OF_ELEMENTS];
      // The copy keeps the snapshot apart from later reports, resets and the event-count overwrite
      // below, which changes only this copy.
      System.arraycopy(m_statsCounters, 0, l_counters, 0, COUNTER_NUMBER_OF_ELEMENTS);

      // Calculate statistic values
      long[] l_stats = new long[STATS_NUMBER_OF_ELEMENTS];
      // -1 marks "no data" for read and write statistics without calls, and for event intervals
      // when no event builder is given.
      Arrays.fill(l_stats, -1);

      // This is gated on the read counter, not on the sample count. If every read reported -1,
      // SummaryStatistics is empty and returns NaN, which the cast turns into 0, so the read
      // statistics show 0 instead of -1.
      if (0 < l_counters[IDX_COUNTERS_READ]) {
        // The casts truncate toward zero: a mean of 2300.9 ns becomes 2300. A single sample gives
        // a standard deviation of 0.
        l_stats[IDX_STATS_READ_DURATION_MIN] = (long) this.m_statsRead.getMin();
        l_stats[IDX_STATS_READ_DURATION_MAX] = (long) this.m_statsRead.getMax();
        l_stats[IDX_STATS_READ_DURATION_AVG] = (long) this.m_statsRead.getMean();
        l_stats[IDX_STATS_READ_DURATION_STDDEV] = (long) this.m_statsRead.getStandardDeviation();
      }
      // The same gate and NaN-to-0 behaviour apply to writes.
      if (0 < l_counters[IDX_COUNTERS_WRITE]) {
        l_stats[IDX_STATS_WRITE_DURATION_MIN] = (long) this.m_statsWrite.getMin();
        l_stats[IDX_STATS_WRITE_DURATION_MAX] = (long) this.m_statsWrite.getMax();
        l_stats[IDX_STATS_WRITE_DURATION_AVG] = (long) this.m_statsWrite.getMean();
        l_stats[IDX_STATS_WRITE_DURATION_STDDEV] = (long) this.m_statsWrite.getStandardDeviation();
      }
      // When an event builder is given, it supplies the event intervals and the event count. That
      // count overwrites the one collected by reportEvent, but only in this snapshot; the
      // builder's own counter is left as is. Without an event builder, the event intervals stay -1
      // and the count from reportEvent is used.
      if (null != eventStatisticsBuilder) {
        // Runs while this builder's lock is held, so any lock the event builder takes is always
        // acquired after this one.
        EventStatistics l_eventStatistics = eventStatisticsBuilder.build(variableName);
        l_stats[IDX_STATS_EVENT_INTERVAL_MIN] = l_eventStatistics.getEventIntervalMin();
        l_stats[IDX_STATS_EVENT_INTERVAL_MAX] = l_eventStatistics.getEventIntervalMax();
        l_stats[IDX_STATS_EVENT_INTERVAL_AVG] = l_eventStatistics.getEventIntervalAvg();
        l_stats[IDX_STATS_EVENT_INTERVAL_STDDEV] = l_eventStatistics.getEventIntervalStdDev();
        l_counters[IDX_COUNTERS_EVENT] = l_eventStatistics.getEventCounter();
      }

      return new VariableStatistics(variableName, l_counters, l_stats);
    }
  }

}
