package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Byte</code> to a String and
 * viceversa using the format defined by <code>Byte</code>.
 *
 */
public class ByteValueConverter implements ValueConverter<Byte> {

    public Byte parseString(String value) {
        // Accepts signed decimal text from -128 to 127; anything else throws
        // NumberFormatException.
        return new Byte(value);
    }

    public String toString(Byte value) {
        return value.toString();
    }
}
