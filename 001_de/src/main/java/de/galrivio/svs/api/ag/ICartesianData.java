package de.galrivio.svs.api.ag;

import de.galrivio.svs.api.geometry.IVector3f;

import java.util.List;

/**
 * Container for 3D cartesian data. It holds the converted data of an incoming {@link de.galrivio.sopas.device.api.data.IDADataPackage}.
 * This is the data container for the visionary sensor Sensor-Fusion.
 *
 */
public interface ICartesianData {
    /**
     * Return the list of the cloud points.
     *
     * @return List of {@link IVector3f} containing 3D data points
     */
    List<IVector3f> getPointCloud();

    /**
     * Return a list of confidence values.
     *
     * @return List of Float containing confidence values
     */
    List<Float> getConfidenceValues();
}
