package de.galrivio.svs.api.data;

/** Interface to handle DataComponent type and name
 *
 */
public interface IDataComponent {
    /** Name of the data component.
     */
    public enum Name {
        Distance,
        Intensity,
        Confidence,
        Z,
        Invalid                 ///< error case
    }

    /** Data type of the data component.
     */
    public enum DataType {
        /**
         * Java has no unsigned types, so UINT_16 values read as short need masking with 0xFFFF.
         */
        UINT_8,
        UINT_16,
        UNKNOWN
    }

    /** Return the name of the current data component.
     * @return data components name
     */
    public Name getName();

    /** Return the data type of the current data component.
     * @return data component type
     */
    public DataType getDataType();
}
