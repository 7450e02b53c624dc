/*
 * Collects per-method call outcomes: how often a method was invoked, how often it returned a
 * regular result, how its errors split by exception type, and the min, max, mean and standard
 * deviation of invocation durations. Builder.reportResult classifies each finished
 * TransactionResult into one of twelve int counters and feeds its duration into a
 * SummaryStatistics. Builder.build copies the counters and condenses the durations into a
 * four-slot long array for an immutable MethodStatistics. Builder.reset starts a new window, and
 * all builder methods synchronize on the builder, so reports, resets and builds do not interleave.
 */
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
import de.galrivio.sopas.scl.IMethodStatistics;

import java.util.Arrays;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/*
 * Statistics for method Invocation and Result
 */
public final class MethodStatistics implements IMethodStatistics {

	/**
	 * Slots of the counter array; COUNTER_NUMBER_OF_ELEMENTS is its length and must stay one above
	 * the last index, since reset and build size the arrays with it.
	 */
	public static final int IDX_COUNTERS_INVOCATION = 0;
	public static final int IDX_COUNTERS_RESULT_REGULAR = 1;
	public static final int IDX_COUNTERS_RESULT_ERROR_ACCESSMODE = 2;
	public static final int IDX_COUNTERS_RESULT_ERROR_CONNECT = 3;
	public static final int IDX_COUNTERS_RESULT_ERROR_SRT = 4; // ErrorResponseException
	public static final int IDX_COUNTERS_RESULT_ERROR_METHOD_TERMINATED = 5;
	public static final int IDX_COUNTERS_RESULT_ERROR_NOT_SUPPORTED = 6;
	public static final int IDX_COUNTERS_RESULT_ERROR_PROTOCOL = 7;
	public static final int IDX_COUNTERS_RESULT_ERROR_SESSION = 8;
	public static final int IDX_COUNTERS_RESULT_ERROR_SOCKET = 9;
	public static final int IDX_COUNTERS_RESULT_ERROR_TIMEOUT = 10;
	public static final int IDX_COUNTERS_RESULT_UNKNOWN = 11;
	public static final int COUNTER_NUMBER_OF_ELEMENTS = 12;

	/**
	 * Slots of the duration array; each holds -1 when build saw no invocations.
	 */
	public static final int IDX_STATS_INVOCATION_DURATION_MIN = 0;
	public static final int IDX_STATS_INVOCATION_DURATION_MAX = 1;
	public static final int IDX_STATS_INVOCATION_DURATION_AVG = 2;
	public static final int IDX_STATS_INVOCATION_DURATION_STDDEV = 3;
	public static final int STATS_NUMBER_OF_ELEMENTS = 4;

	private final String m_methodName;
	private final int[] m_counters;
	private final long[] m_stats;

	/**
	 * Only Builder.build calls this, and it passes arrays it has just allocated.
	 */
	private MethodStatistics(final String methodName, final int[] counters, final long[] stats) {
		m_methodName = methodName;
		m_counters = counters;
		m_stats = stats;
	}

	@Override
	public String getMethodName() {
		return m_methodName;
	}

	@Override
	public int getCounter() {
		return m_counters[IDX_COUNTERS_INVOCATION];
	}

	@Override
	public int getCounterResultRegular() {
		return m_counters[IDX_COUNTERS_RESULT_REGULAR];
	}

	@Override
	public int getCounterResultError() {
		// Sums the nine typed error counters; causes counted as unknown are left out, so regular
		// plus error plus unknown equals the invocation counter whenever every reported result was
		// regular or error.
		return getCounterResultErrorAccessmode() + getCounterResultErrorConnect() + getCounterResultErrorSRT()
		        + getCounterResultErrorMethodTerminated() + getCounterResultErrorNotSupported()
		        + getCounterResultErrorProtocol() + getCounterResultErrorSession() + getCounterResultErrorSocket()
		        + getCounterResultErrorTimeout();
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
	public long getInvocationDurationMin() {
		return m_stats[IDX_STATS_INVOCATION_DURATION_MIN];
	}

	@Override
	public long getInvocationDurationMax() {
		return m_stats[IDX_STATS_INVOCATION_DURATION_MAX];
	}

	@Override
	public long getInvocationDurationAvg() {
		return m_stats[IDX_STATS_INVOCATION_DURATION_AVG];
	}

	@Override
	public long getInvocationDurationStdDev() {
		return m_stats[IDX_STATS_INVOCATION_DURATION_STDDEV];
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("Counter                    ").append(String.format("%10d", getCounter())).append('\n')
				.append("Counter Result Regular     ").append(String.format("%10d", getCounterResultRegular())).append('\n')
				.append("Counter Result Error       ").append(String.format("%10d", getCounterResultError())).append('\n')
				.append("Counter Result Err.Access  ").append(String.format("%10d", getCounterResultErrorAccessmode())).append('\n')
				.append("Counter Result Err.Connect ").append(String.format("%10d", getCounterResultErrorConnect())).append('\n')
				.append("Counter Result Err.SRT     ").append(String.format("%10d", getCounterResultErrorSRT())).append('\n')
				.append("Counter Result Err.MthTerm ").append(String.format("%10d", getCounterResultErrorMethodTerminated())).append('\n')
				.append("Counter Result Err.NotSupp ").append(String.format("%10d", getCounterResultErrorNotSupported())).append('\n')
				.append("Counter Result Err.Proto   ").append(String.format("%10d", getCounterResultErrorProtocol())).append('\n')
				.append("Counter Result Err.Session ").append(String.format("%10d", getCounterResultErrorSession())).append('\n')
				.append("Counter Result Err.Socket  ").append(String.format("%10d", getCounterResultErrorSocket())).append('\n')
				.append("Counter Result Err.Timeout ").append(String.format("%10d", getCounterResultErrorTimeout())).append('\n')
				.append("Counter Result Unknown     ").append(String.format("%10d", getCounterResultUnknown())).append('\n')
				.append("Invocation Dur. min   [ns] ").append(String.format("%10d", getInvocationDurationMin())).append('\n')
				.append("Invocation Dur. max   [ns] ").append(String.format("%10d", getInvocationDurationMax())).append('\n')
				.append("Invocation Dur. avg   [ns] ").append(String.format("%10d", getInvocationDurationAvg())).append('\n')
				.append("Invocation Dur. stddev[ns] ").append(String.format("%10d", getInvocationDurationStdDev())).append('\n')
				.toString();
	}

	/**
	 * Builder to create {@link MethodStatistics} objects.
	 */
	public static final class Builder {

		/**
		 * Indexed by the IDX_COUNTERS_ constants; reset swaps in a new array instead of zeroing
		 * this one.
		 */
		private int[] m_statsCounters;
		/**
		 * Holds only durations that were not -1, so its count can be lower than the invocation
		 * counter.
		 */
		private final SummaryStatistics m_statsInvocation;

		public Builder() {
			m_statsInvocation = new SummaryStatistics();
			reset();
		}

		/**
		 * Records the result of a finished transaction.
		 */
		public synchronized void reportResult(final TransactionResult result) {

		    // A duration of -1 means none was measured; such a result is still counted below but
		    // leaves the duration statistics untouched.
		    if (-1L != result.getDuration()) {
		        m_statsInvocation.addValue(result.getDuration());
		    }
	        // Every report counts as one invocation, whatever its outcome.
	        m_statsCounters[IDX_COUNTERS_INVOCATION]++;

			// type 1: regular result, type 2: error result
			if (TransactionResult.TYPE_REGULAR == result.getType()) {
				m_statsCounters[IDX_COUNTERS_RESULT_REGULAR]++;
			} else if (TransactionResult.TYPE_ERROR == result.getType()) {

			    // Precondition: a result reporting TYPE_ERROR must be an ErrorResult, or this cast
			    // throws ClassCastException after the invocation was already counted.
			    ErrorResult errorResult = (ErrorResult) result;
                if (null != errorResult.getCause()) {

                    // Branches are tried in order and the first instanceof match wins, so exactly
                    // one counter is incremented per error result and a cause that is an instance
                    // of several listed types is counted only under the earliest one.
                    if (errorResult.getCause() instanceof AccessModeException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_ACCESSMODE]++;
                    } else if (errorResult.getCause() instanceof ConnectException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_CONNECT]++;
                    } else if (errorResult.getCause() instanceof ErrorResponseException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_SRT]++;
                    } else if (errorResult.getCause() instanceof MethodTerminatedException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_METHOD_TERMINATED]++;
                    } else if (errorResult.getCause() instanceof NotSupportedException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_NOT_SUPPORTED]++;
                    } else if (errorResult.getCause() instanceof ProtocolException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_PROTOCOL]++;
                    } else if (errorResult.getCause() instanceof SessionException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_SESSION]++;
                    } else if (errorResult.getCause() instanceof SocketException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_SOCKET]++;
                    } else if (errorResult.getCause() instanceof TimeoutException) {
                        m_statsCounters[IDX_COUNTERS_RESULT_ERROR_TIMEOUT]++;
                    } else {
                        // A cause of any type not listed above lands here, as does a missing cause
                        // in the else branch below.
                        m_statsCounters[IDX_COUNTERS_RESULT_UNKNOWN]++;
                    }
                } else {
                    m_statsCounters[IDX_COUNTERS_RESULT_UNKNOWN]++;
                }

			} else {
				// Any type other than TYPE_REGULAR or TYPE_ERROR is rejected, but only after the
				// invocation counter and the duration statistics have already been updated.
				throw new IllegalStateException();
			}
		}

		public synchronized void reset() {
			// A fresh array zeroes all twelve counters at once; the SummaryStatistics is cleared
			// in place because its field is final.
			m_statsCounters = new int[COUNTER_NUMBER_OF_ELEMENTS];
			m_statsInvocation.clear();
		}

		public synchronized MethodStatistics build(final String methodName) {

			int[] counters = new int[COUNTER_NUMBER_OF_ELEMENTS];
			// Copying keeps the returned counters fixed while later reports and resets keep
			// changing the builder's array.
			System.arraycopy(m_statsCounters, 0, counters, 0, COUNTER_NUMBER_OF_ELEMENTS);

			long[] stats = new long[STATS_NUMBER_OF_ELEMENTS];
			Arrays.fill(stats, -1L);

			// Guarded by the invocation counter, not by the number of recorded durations; with
			// zero invocations all four slots stay -1.
			if (counters[IDX_COUNTERS_INVOCATION] > 0) {
				// Casting truncates toward zero: durations 1000 and 2001 ns give a mean of 1500.5,
				// stored as 1500, and a sample standard deviation of about 707.8, stored as 707.
				stats[IDX_STATS_INVOCATION_DURATION_MIN] = (long) m_statsInvocation.getMin();
				stats[IDX_STATS_INVOCATION_DURATION_MAX] = (long) m_statsInvocation.getMax();
				stats[IDX_STATS_INVOCATION_DURATION_AVG] = (long) m_statsInvocation.getMean();
				stats[IDX_STATS_INVOCATION_DURATION_STDDEV] = (long) m_statsInvocation.getStandardDeviation();
			}

			return new MethodStatistics(methodName, counters, stats);
		}
	}
}
