package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Integer</code> to a String and
 * viceversa using the format defined by <code>Integer</code>.
 *
 */
public class IntegerValueConverter implements ValueConverter<Integer> {

    public Integer parseString(String value) {
        // Accepts signed decimal text only; out-of-range or non-numeric input throws
        // NumberFormatException.
        return new Integer(value);
    }

    public String toString(Integer value) {
        return value.toString();
    }
}
