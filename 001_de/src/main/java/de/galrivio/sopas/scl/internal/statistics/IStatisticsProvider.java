/*
 * Supplies a statistics snapshot of type T and clears the underlying counts.
 */
package de.galrivio.sopas.scl.internal.statistics;

import de.galrivio.sopas.scl.IStatistics;

public interface IStatisticsProvider<T extends IStatistics> {

	T getStatistics();

	void resetStatistics();
}
