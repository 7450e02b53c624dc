package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Float</code> to a String and
 * viceversa using the format defined by <code>Float</code>.
 *
 */
public class FloatValueConverter implements ValueConverter<Float> {

    public Float parseString(String value) {
        // Accepts what Float.parseFloat accepts, including NaN, Infinity and exponent forms.
        return new Float(value);
    }

    public String toString(Float value) {
        return value.toString();
    }
}
