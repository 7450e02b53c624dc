package de.galrivio.sopas.terminalfx.internal.data;

/**
 * <h>Data source change condition</h>
 * 
 * <p>
 * An implementation of this can be used to decide, if a certain data source transformation should
 * be performed at all.
 * </p>
 */
@FunctionalInterface
public interface IDataSourceChangeCondition {

    /**
     * <p>
     * Checks if a change of the data source should actually be performed.
     * </p>
     * 
     * @param oldDataSource The old data source which will be changed.
     * @param newDataSource The new data source replacing the old data source.
     * 
     * @return <code>true</code> if the change should be performed, <code>false</code> if it should not.
     */
    boolean check(IDataSource oldDataSource, IDataSource newDataSource);
}
