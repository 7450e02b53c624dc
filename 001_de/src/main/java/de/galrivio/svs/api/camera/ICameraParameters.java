package de.galrivio.svs.api.camera;

import de.galrivio.svs.api.geometry.IMatrix4f;
import de.galrivio.svs.api.geometry.IVector2f;

/**
 * Camera parameters of the US2 sensor.
 *
 */
public interface ICameraParameters {
    /**
     * Return the number of columns.
     *
     * @return number of columns
     */
    int getNumberOfColumns();

    /**
     * Return the number of rows.
     *
     * @return number of rows
     */
    int getNumberOfRows();

    /**
     * Return the image center as fp vector.
     *
     * @return image center as fp vector of (x,y)
     */
    IVector2f getCenter();

    /**
     * Focal length of the camera.
     *
     * @return focal length of the (x,y) camera as vector 2f
     */
    IVector2f getFocalLength();

    /**
     * Return the lens correction parameters.
     *
     * @return lens correction parameters
     */
    ILensCorrection getCorrection();

    /**
     * The intersection between rays and the focal plane.
     *
     * @return position of the focal plane relative to the camera ray
     */
    float getFocalToRayCross();

    /**
     * Camera transformation matrix.
     *
     * @return camera-to-world transformation matrix
     */
    IMatrix4f getCameraToWorldMatrix();

}
