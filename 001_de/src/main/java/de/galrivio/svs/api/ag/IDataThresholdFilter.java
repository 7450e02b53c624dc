package de.galrivio.svs.api.ag;

/**
 * Generic threshold filter interface.
 *
 */
public interface IDataThresholdFilter<T extends Number> extends IDataFilterBase {

    /**
     * The various threshold filter types for this interface.
     */
    enum DataThresholdFilterType {
        /**
         * INVALID is listed as a fourth type but is not a threshold kind like the other three. A
         * switch over getType() needs a branch for it, and adding a constant changes the ordinals
         * of any that follow it.
         */
        DISTANCE,
        INTENSITY,
        CONFIDENCE,
        INVALID
    }

    /**
     * Returns the current configured threshold filter type.
     * 
     * @return the threshold filter type of this filter object
     */
    DataThresholdFilterType getType();

    /**
     * Sets the lower threshold.
     * 
     * @param lowerThreshold to set (type depends on actual interface)
     * @return true if lower threshold was set successfully, false otherwise
     */
    boolean setLowerThreshold(final T lowerThreshold);

    /**
     * Sets the upper threshold.
     * 
     * @param upperThreshold to set (type depends on actual interface)
     * @return true if upper threshold was set successfully, false otherwise
     */
    boolean setUpperThreshold(final T upperThreshold);

    /**
     * Reads the currently configured lower threshold.
     *
     * @return the currently configured lower threshold
     */
    T readLowerThreshold();
    
    /**
     * Reads the currently configured upper threshold.
     *
     * @return the currently configured upper threshold
     */
    T readUpperThreshold();
}//interface
