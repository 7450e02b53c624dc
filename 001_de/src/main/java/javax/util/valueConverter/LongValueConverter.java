package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Long</code> to a String and
 * viceversa using the format defined by <code>Long</code>.
 *
 */
public class LongValueConverter implements ValueConverter<Long> {

    public Long parseString(String value) {
        // Accepts signed decimal text only; overflow throws NumberFormatException.
        return new Long(value);
    }

    public String toString(Long value) {
        return value.toString();
    }
}
