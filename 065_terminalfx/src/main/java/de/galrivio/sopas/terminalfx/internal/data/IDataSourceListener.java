package de.galrivio.sopas.terminalfx.internal.data;

import java.util.Collection;

/**
 * <p>
 * Encapsulates a listening client for data and connection state changes.
 * </p>
 * <p>
 * Intended to use on an {@link IDataSource}.
 * </p>
 * 
 * @see IDataSource#addListener(IDataSourceListener)
 * @see IDataSource#removeListener(IDataSourceListener)
 */
@FunctionalInterface
public interface IDataSourceListener {
    /**
     * <p>
     * Is notified on new data received.
     * </p>
     * <p>
     * Please consider that the call occurs on the thread reading from the data source, which could
     * be a connection or file thread.
     * </p>
     * 
     * @param data
     *            The new data received as collection.
     */
    public void newData(Collection<DataRecord> data);
}
