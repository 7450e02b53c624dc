package de.galrivio.svs.api.ag;

import java.util.List;

/**
 * 2D data container.
 *
 */
public interface IPolar2DData {
    /**
     * Returns the angle of the first data point in this data container. This is the left viewing angle of
     * the FOV.
     *
     * @return the left angle limit
     */
    float getAngleOfFirstDataPoint();
    /**
     * Returns the angular resolution for this data container.
     *
     * @return the angular resolution of the FOV
     */
    float getAngularResolution();
    /**
     * Returns the list of the distance values for this data container. The unit of the data points is
     * in meters (SI).
     *
     * @return list of float distance values for this data container.
     */
    List<Float> getFloatData();
    /**
     * Returns the list of the confidence values for this data container. The values are in a range
     * from 0.00 to 1.00 (0% to 100%). The confidence detection level depends on the configured device
     * filter settings which cannot be changed.
     *
     * @return list of float confidence values for this data container.
     */
    List<Float> getConfidenceData();
}
