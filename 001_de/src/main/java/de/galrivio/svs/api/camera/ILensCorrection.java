package de.galrivio.svs.api.camera;

/**
 * Interface of the visionary-S lens correction parameter set type.
 *
 */
public interface ILensCorrection {
    /**
     * Get first radial undistortion component.
     *
     * @return first radial undistortion component
     */
    float getK1();

    /**
     * Get second radial undistortion component.
     *
     * @return second radial undistortion component
     */
    float getK2();

    /**
     * Get third radial undistortion component.
     *
     * @return third radial undistortion component
     */
    float getK3();

    /**
     * Get first tangential undistortion component.
     *
     * @return first tangential undistortion component
     */
    float getP1();

    /**
     * Get second tangential undistortion component.
     *
     * @return second tangential undistortion component
     */
    float getP2();
}
