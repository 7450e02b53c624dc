package javax.util.valueConverter;

/**
 * This class is used to convert a <code>String</code> to a String and
 * viceversa.
 *
 */
public class StringValueConverter implements ValueConverter<String> {

    public String parseString(String value) {
        // Returns a distinct String object with the same characters.
        return new String(value);
    }

    public String toString(String value) {
        return value.toString();
    }
}
