package de.galrivio.svs.api.ag;

/**
 * <p>Represents the interface of the 2D polar data reduction filter.</p>
 * <p>The interface is supported by visionary-S sensors only.</p>
 * <p>Supported features:</p>
 * <ul>
 * <li>Polar output</li>
 * <li>VOI (Area, Plane)</li>
 * <li>Sector</li>
 * <li>Horizontal slice</li>
 * <li>Normal surface</li>
 * <li>Borderline</li>
 * </ul>
 *
 */
public interface IPolar2DReduction extends IDataReductionBase {

    /**
     * Reads the VOI left angle in degrees.
     *
     * @return the angle in degrees
     */
    float readVOILeftAngleInDeg();

    /**
     * Reads the VOI right angle in degrees.
     * @return the angle in degrees
     */
    float readVOIRightAngleInDeg();

    /**
     * Reads the configured number of sectors.
     *
     * @return the number of sectors.
     */
    int readNumSectors();

    /**
     * Reads the VOI upper limit in millimeters.
     *
     * @return the height in millimeters
     */
    float readVOIUpperLimitInMM();

    /**
     * Reads the VOI lower limit in millimeters.
     *
     * @return the height in millimeters
     */
    float readVOILowerLimitInMM();

    /**
     * Sets the VOI left angle in degrees.
     *
     * @param leftAngleInDeg is the left angle in degrees.
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOILeftAngleInDeg(float leftAngleInDeg);

    /**
     * Sets the VOI right angle in degrees.
     *
     * @param rightAngleInDeg is the right angle in degrees.
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIRightAngleInDeg(float rightAngleInDeg);

    /**
     * Sets the number of sectors to apply.
     *
     * @param numSectors is the number of sectors.
     * @return true if value has been successfully set, false on errors
     */
    boolean setNumSectors(int numSectors);

    /**
     * Sets the VOI upper limit in millimeters.
     *
     * @param upperLimitInMM is the upper limit in millimeters.
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIUpperLimitInMM(float upperLimitInMM);

    /**
     * Sets the VOI lower limit in millimeters.
     *
     * @param lowerLimitInMM is the lower limit in millimeters.
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOILowerLimitInMM(float lowerLimitInMM);

}
