package javax.util.valueConverter;

/**
 * This class is used to convert a {@link java.lang.Class} to a String and
 * vice versa.
 *
 */
public class ClassValueConverter implements ValueConverter<Class<?>> {

    public Class parseString(String value) throws ValueConverterException {
        Class result = null;
        try {
            // Class.forName needs a binary name such as java.lang.String and initializes the
            // class; primitive names like int are not found.
            result = Class.forName(value);
        } catch (ClassNotFoundException e) {
            throw new ValueConverterException(
                    e,
                    ValueConverterManager.class,
                    "parseString.invalidClassValue",
                    value);
        }
        return result;
    }

    public String toString(Class<?> value) {
        // getName gives the form Class.forName reads, so the output parses back.
        return value.getName();
    }
}
