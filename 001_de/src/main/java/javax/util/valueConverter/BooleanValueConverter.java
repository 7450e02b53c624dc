package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Boolean</code> to a String and
 * viceversa using the format defined by <code>Boolean</code>.
 *
 */
public class BooleanValueConverter implements ValueConverter<Boolean> {

    public Boolean parseString(String value) throws ValueConverterException {
        Boolean result = new Boolean(value);
        // new Boolean(value) yields false for any text except "true", so comparing back ignoring
        // case rejects everything but true and false.
        if (!(result.toString().equalsIgnoreCase(value))) {
            throw new ValueConverterException(
                    ValueConverterManager.class,
                    "parseString.invalidBooleanValue",
                    value);
        }
        return result;
    }

    public String toString(Boolean value) {
        return value.toString();
    }
}
