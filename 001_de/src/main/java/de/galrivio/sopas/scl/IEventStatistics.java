package de.galrivio.sopas.scl;

/**
 * Interface for retrieving statistics information of an {@link ColaEvent}.
 */
public interface IEventStatistics extends IStatistics
{
	/**
	 * The name of the event for which the statistics is generated.
	 * <p>
	 * Please note that multiple {@link ColaEvent} instances for the same event
	 * may exist. But their number should be typically lower than the number of
	 * {@link ColaMethod} or {@link ColaVariable} instances for the same event.
	 * @return the @see {@link ColaVariable#getName()}
	 */
	String getEventName();
		
	/**
	 * The counter represents the number of events that have occurred.
	 * @return the number of events that have occurred, or 0 if no event happened.
	 */
	int getEventCounter();
	
	/**
	 * The smallest time distance between two events.
	 * <p>
	 * Please note that the event delivery time is also affected by the connection type (serial vs. Ethernet)
	 * @return the minimum time between to events or 0 if no such two events could be measured.
	 */
	long getEventIntervalMin();
	
	/**
	 * The largest time distance between two events.
	 * <p>
	 * Please note that the event delivery time is also affected by the connection type (serial vs. Ethernet)
	 * @return the maximum time between to events or 0 if no such two events could be measured.
	 */
	long getEventIntervalMax();
	
	/**
	 * The average time distance between two events.
	 * <p>
	 * Please note that the event delivery time is also affected by the connection type (serial vs. Ethernet)
	 * Please note that the average is only calculated over a limited amount of events. Therefore
	 * it is most useable for live values, but for an overall review min, max and std dev should be also looked at.
	 * @see #getEventIntervalMax()
	 * @see #getEventIntervalMin()
	 * @see #getEventIntervalStdDev()
	 * @return the average time between two events or 0 if no such two events could be measured.
	 */
	long getEventIntervalAvg();

	/**
	 * The standard deviation of the time distance between to events.
	 * <p>
	 * Please note that the average is only calculated over a limited amount of events. Therefore
	 * it is most useable for live values. 
	 * @see #getEventIntervalMax()
	 * @see #getEventIntervalMin()
	 */
	long getEventIntervalStdDev();
}
