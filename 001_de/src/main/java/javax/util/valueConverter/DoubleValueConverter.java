package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Double</code> to a String and
 * viceversa using the format defined by <code>Double</code>.
 *
 */
public class DoubleValueConverter implements ValueConverter<Double> {

    public Double parseString(String value) {
        // Accepts what Double.parseDouble accepts, including NaN, Infinity and exponent forms such
        // as 1.0E10.
        return new Double(value);
    }

    public String toString(Double value) {
        return value.toString();
    }
}
