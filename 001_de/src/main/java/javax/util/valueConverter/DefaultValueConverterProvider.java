/*
 * Maps a fixed set of primitive, wrapper and common library types to converter instances that are
 * built once in static state shared by every instance. getConverterFor returns a new enum
 * converter for enum types and the shared mapped converter otherwise, or null when neither
 * applies.
 */
package javax.util.valueConverter;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class DefaultValueConverterProvider implements ValueConverterProvider {

    private static final Class<?>[] defaultTypes = {
        String.class,
        Integer.TYPE,
        Boolean.TYPE,
        Long.TYPE,
        Float.TYPE,
        Double.TYPE,
        Byte.TYPE,
        Short.TYPE,
        Character.TYPE,
        Integer.class,
        Boolean.class,
        Long.class,
        Float.class,
        Double.class,
        Byte.class,
        Short.class,
        Character.class,
        Class.class,
        URL.class,
        File.class,
        Color.class,
        Font.class
    };
    /**
     * This array runs parallel to defaultTypes: entry i converts type i, so both arrays must keep
     * the same length and order.
     */
    private static final ValueConverter<?>[] defaultTypesConverters = {
        new StringValueConverter(),
        new IntegerValueConverter(),
        new BooleanValueConverter(),
        new LongValueConverter(),
        new FloatValueConverter(),
        new DoubleValueConverter(),
        new ByteValueConverter(),
        new ShortValueConverter(),
        new CharacterValueConverter(),
        new IntegerValueConverter(),
        new BooleanValueConverter(),
        new LongValueConverter(),
        new FloatValueConverter(),
        new DoubleValueConverter(),
        new ByteValueConverter(),
        new ShortValueConverter(),
        new CharacterValueConverter(),
        new ClassValueConverter(),
        new URLValueConverter(),
        new FileValueConverter(),
        new ColorValueConverter(),
        new FontValueConverter()
    };
    private static final HashMap<Class<?>, ValueConverter<?>> supportedTypesMap =
        new HashMap<Class<?>, ValueConverter<?>>(defaultTypes.length);

    static {
        // Primitive and wrapper forms, such as Integer.TYPE and Integer.class, get separate
        // instances of the same converter class.
        for (int i = 0; i < defaultTypes.length; i += 1) {
            supportedTypesMap.put(defaultTypes[i], defaultTypesConverters[i]);
        }
    }

    public <T> ValueConverter<?> getConverterFor(Class<T> nativeType) {
        ValueConverter<?> converter = supportedTypesMap.get(nativeType);

        // Each call for an enum class builds a new converter bound to that class, whatever the map
        // held.
        if (nativeType.isEnum()) {
            converter = new EnumValueConverter(nativeType);
        } else {
            converter = supportedTypesMap.get(nativeType);
        }

        // Null for any type that is neither an enum nor a key of the map.
        return converter;
    }
}
