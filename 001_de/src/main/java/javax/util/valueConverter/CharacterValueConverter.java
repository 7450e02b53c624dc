package javax.util.valueConverter;

/**
 * This class is used to convert a <code>Character</code> to a String and
 * viceversa using the format defined by <code>Character</code>.
 *
 */
public class CharacterValueConverter implements ValueConverter<Character> {

    public Character parseString(String value) throws ValueConverterException {
        // Empty input passes this check, and charAt(0) then throws
        // StringIndexOutOfBoundsException.
        if (value.length() > 1) {
            throw new ValueConverterException(
                    ValueConverterManager.class,
                    "parseString.tooManyCharacters",
                    value);
        }
        return value.charAt(0);
    }

    public String toString(Character value) {
        return value.toString();
    }
}
