package javax.util.valueConverter;

/**
 * <code>ValueConverter</code> represents an object responsible of converting,
 * from text to a given value format and viceversa.
 *
 */
public interface ValueConverter<NativeType> {

    /**
     * Converts from <code>String</code> into value specified the current
     * value format.
     *
     * @param   value  A <code>String</code> instance representation of the
     * value
     * @return  An Object instance corresponding to the value
     * @throws  ValueConverterException If conversion can not be made
     */
    public NativeType parseString(String value) throws ValueConverterException;

    /**
     * Converts from a value into <code>String</code> using the default format
     * defined in the implementation class.
     *
     * @param   value The value expressed as the NativeType class
     * @return  An String representing the value
     * @throws  ValueConverterException If conversion can not be made
     */
    public String toString(NativeType value) throws ValueConverterException;
}
