package de.galrivio.svs.api.geometry;

/**
 * Vector2f interface
 *
 */
public interface IVector2f {
    /**
     * Get the x component.
     *
     * @return the x component
     */
    float x();

    /**
     * Get the y component.
     *
     * @return the y component
     */
    float y();
}
