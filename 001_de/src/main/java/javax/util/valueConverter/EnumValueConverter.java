/*
 * Converts enum constants to and from their declared names with Enum.valueOf and name(); the
 * no-argument constructor needs initialize before parsing.
 */
package javax.util.valueConverter;

public class EnumValueConverter<T extends Enum<T>> implements ValueConverter<T> {

    private Class<T> enumType;
    public EnumValueConverter(){}
    
    public EnumValueConverter(Class<T> enumType) {
        initialize(enumType);
    }

    public void initialize(Class<T> newEnumType) {
        this.enumType = newEnumType;
    }

    public T parseString(String value) {
        return Enum.valueOf(enumType, value);
    }

    public String toString(T value) {
        return value.name();
    }
}
