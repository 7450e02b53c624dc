package de.galrivio.svs.api.geometry;

/**
 * Vector3f interface.
 *
 */
public interface IVector3f {
    /**
     * Get x component.
     *
     * @return x component
     */
    float x();

    /**
     * Get y component.
     *
     * @return y component
     */
    float y();

    /**
     * Get z component.
     *
     * @return z component
     */
    float z();
}
