package de.galrivio.svs.api.ag;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Filter interface for cartesian data.</p>
 * <p>Supported by visionary-S via TCP streaming only.</p>
 * <p>Supported by visionary-T always.</p>
 * <p>Supported features for visionary-S:</p>
 * <ul>
 *      <li>VOI (Box)</li>
 *      <li>data reduction matrix size</li>
 * </ul>
 * <p>Supported features for visionary-T:</p>
 * <ul>
 *      <li>data reduction matrix size (without effect!)</li>
 * </ul>
 *
 */
public interface ICartesianReduction extends IDataReductionBase {

    /**
     * Reads the VOI box cartesian min limit on the X-axis.
     *
     * @return the VOI box cartesian min limit on the X-axis
     */
    float readVOIXMin();

    /**
     * Sets the VOI box cartesian min limit on the X-axis.
     *
     * @param voiXMin the VOI box cartesian min limit on the X-axis
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIXMin(float voiXMin);

    /**
     * Reads the VOI box cartesian max limit on the X-axis.
     *
     * @return the VOI box cartesian max limit on the X-axis
     */
    float readVOIXMax();

    /**
     * Sets the VOI box cartesian max limit on the X-axis.
     *
     * @param voIXMax the VOI box cartesian max limit on the X-axis
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIXMax(float voIXMax);

    /**
     * Reads the VOI box cartesian min limit on the Y-axis.
     *
     * @return the VOI box cartesian min limit on the Y-axis
     */
    float readVOIYMin();

    /**
     * Sets the VOI box cartesian min limit on the Y-axis.
     *
     * @param voiYMin the VOI box cartesian min limit on the Y-axis
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIYMin(float voiYMin);

    /**
     * Reads the VOI box cartesian max limit on the Y-axis.
     *
     * @return the VOI box cartesian max limit on the Y-axis
     */
    float readVOIYMax();

    /**
     * Sets the VOI box cartesian max limit on the Y-axis.
     *
     * @param voiYMax the VOI box cartesian max limit on the Y-axis
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIYMax(float voiYMax);

    /**
     * Reads the VOI box cartesian min limit on the Z-axis.
     *
     * @return the VOI box cartesian min limit on the Z-axis
     */
    float readVOIZMin();

    /**
     * Sets the VOI box cartesian min limit on the Z-axis.
     *
     * @param voiZMin the VOI box cartesian min limit on the Z-axis
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIZMin(float voiZMin);

    /**
     * Reads the VOI box cartesian max limit on the Z-axis.
     *
     * @return the VOI box cartesian max limit  on the Z-axis
     */
    float readVOIZMax();

    /**
     * Sets the VOI box cartesian max limit on the Z-axis.
     *
     * @param voiZMax the VOI box cartesian max limit on the Z-axis
     * @return true if value has been successfully set, false on errors
     */
    boolean setVOIZMax(float voiZMax);

    /**
     * Reads the number of reduction rows.
     *
     * @return the number of reduction rows
     */
    int readNumRows();

    /**
     * Sets the number of reduction rows.
     *
     * @param numRows is the number of reduction rows
     * @return true if value has been successfully set, false on errors
     */
    boolean setNumRows(int numRows);

    /**
     * Reads the number of reduction columns.
     *
     * @return the number of reduction columns
     */
    int readNumCols();

    /**
     * Sets the number of reduction columns.
     *
     * @param numCols is the number of reduction columns
     * @return true if value has been successfully set, false on errors
     */
    boolean setNumCols(int numCols);

    /**
     * Reads the sensitivity.
     *
     * @return the sensitivity
     */
    Sensitivity readSensitivity();

    /**
     * Sets the sensitivity.
     *
     * @param sensitivity to set
     * @return true if value has been successfully set, false on errors
     */
    boolean setSensitivity(Sensitivity sensitivity);

    /**
     * Enumeration of all available sensitivity modes.
     */
    enum Sensitivity {
        /**
         * The int passed here is the key for valueOf and getValue, so each constant needs a
         * distinct number. Two constants with the same number would leave only the later one in
         * the lookup map.
         */
        HIGH(1),
        MEDIUM(2),
        LOW(3),
        /**
         * Invalid enum value.
         */
        INVALID(-1);

        /**
         * Internal sensitivity value.
         */
		private int m_sensitivity;
        /**
         * Internal static map holding all sensitivity enums.
         */
		private static Map<Integer, Sensitivity> ms_map;

        // Fills map in the static initializer.
        static {
            // An enum constructor may not read this non-final static map, so the map is filled
            // here. Java runs this block after every constant is built, so values() is complete.
            ms_map = new HashMap<>();
            for (Sensitivity sensEnum : Sensitivity.values()) {
                // put overwrites on a duplicate key, so the last constant in declaration order
                // would win.
                ms_map.put(sensEnum.m_sensitivity, sensEnum);
            }
        }

        /**
         * Enumeration constructor
         * @param sensitivity sensitivity value
         */
        Sensitivity(int sensitivity) {
            m_sensitivity = sensitivity;
        }

        /**
         * Looks up the sensitivity enum for an integer value
         * @param sensitivity sensitivity value
         * @return the sensitivity enum, or null if the value is unknown
         */
        public static Sensitivity valueOf(int sensitivity) {
            // An unknown number returns null, not INVALID; only -1 maps to INVALID. Callers must
            // check for null before using the result. The int is autoboxed to match the Integer
            // keys.
            return ms_map.get(sensitivity);
        }

        /**
         * @return the sensitivity value
         */
        public int getValue() {
            // Returns -1 for INVALID; HIGH to LOW run 1 to 3.
            return m_sensitivity;
        }
    }

}
