package de.galrivio.sopas.scl;

/**
 * Interface for retrieving statistics information of an {@link ColaMethod}.
 */
public interface IMethodStatistics extends IStatistics
{
	/**
	 * The name of the method for which the statistics is generated.
	 * <p>
	 * Please note that multiple {@link ColaMethod} instances for the same method
	 * may exist. Their number should be typically key lower than the number of
	 * {@link ColaVariable} instances for the same method.
	 * @return the @see {@link ColaVariable#getName()}
	 */
	String getMethodName();
	
	/**
	 * Total invocation count; the counters below split results by outcome, ending with unknown
	 * results.
	 */
	int getCounter();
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
	 * Invocation duration statistics as min, max, average and standard deviation.
	 */
	long getInvocationDurationMin();
	long getInvocationDurationMax();
	long getInvocationDurationAvg();
	long getInvocationDurationStdDev();
}
