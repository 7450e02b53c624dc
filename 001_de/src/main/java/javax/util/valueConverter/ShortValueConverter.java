package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Short</code> to a String and
 * viceversa using the format defined by <code>Short</code>.
 *
 */
public class ShortValueConverter implements ValueConverter<Short> {

    public Short parseString(String value) {
        // Accepts signed decimal text from -32768 to 32767 only.
        return new Short(value);
    }

    public String toString(Short value) {
        return value.toString();
    }
}
