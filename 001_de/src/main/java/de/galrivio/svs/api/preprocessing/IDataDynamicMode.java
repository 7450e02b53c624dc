package de.galrivio.svs.api.preprocessing;

import de.galrivio.svs.api.ag.IDataFilterBase;

/** This interface provides the Dynamic mode filter.
 */
public interface IDataDynamicMode extends IDataFilterBase {
    /** Set the distance threshold for this filter.
     * @param distanceThreshold the threshold in mm
     * @return success
     */
    boolean setDistanceThreshold(int distanceThreshold);

    /** Read the distance threshold from this filter.
     * @return the threshold to filter in mm.
     */
    int readDistanceThreshold();
}
