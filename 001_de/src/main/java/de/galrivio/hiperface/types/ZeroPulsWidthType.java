package de.galrivio.hiperface.types;

/**
 * Kind of zero pulse width.
 */
public enum ZeroPulsWidthType {
    NONE,
    ELECTRICAL,
    /**
     * This single value covers either kind; it is not a combination of the two above.
     */
    ELECTRICAL_OR_MECHANICAL
}
