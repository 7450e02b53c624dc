package de.galrivio.sopas.scl;

/**
 * Interface for retrieving statistics information of an {@link ColaVariable}.
 */
public interface IVariableStatistics extends IEventStatistics
{
	/**
	 * The name of the variable.
	 * <p>
	 * Please note that multiple {@link ColaVariable} instances for the same variable
	 * may exist. Their number should be typically key lower than the number of
	 * {@link ColaVariable} instances.
	 * @return the @see {@link ColaVariable#getName()}
	 */
	String getVariableName();
	
	/**
	 * Read and write counts are kept separately, next to the total and the per-outcome counters.
	 */
	int getCounter();
	int getReadCounter();
	int getWriteCounter();
	int getCounterResultRegular();
	int getCounterResultError();
	int getCounterResultErrorAccessmode();
	int getCounterResultErrorConnect();
	int getCounterResultErrorSRT();
	int getCounterResultErrorMethodTerminated();
	int getCounterResultErrorNotSupported();
	int getCounterResultErrorProtocol();
	int getCounterResultErrorSession();
	int getCounterResultErrorSocket();
	int getCounterResultErrorTimeout();
	int getCounterResultUnknown();
	
	/**
	 * Read and write durations each have their own min, max, average and standard deviation.
	 */
	long getReadDurationMin();
	long getReadDurationMax();
	long getReadDurationAvg();
	long getReadDurationStdDev();
	long getWriteDurationMin();
	long getWriteDurationMax();
	long getWriteDurationAvg();
	long getWriteDurationStdDev();
}
