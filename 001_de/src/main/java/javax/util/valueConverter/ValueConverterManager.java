package javax.util.valueConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * ValueConverterManager is used to manage value converters for native types.
 * It is a static class that is setup with the way to manage all the native
 * types used.
 */
public final class ValueConverterManager {

    /**
     * Order is lookup priority: the default provider is registered first, so later providers are
     * consulted only for types it returns null for.
     */
    private static final List<ValueConverterProvider> providers =
        new ArrayList<ValueConverterProvider>();

    static {
        ValueConverterManager.addValueConverterProvider(new DefaultValueConverterProvider());
    }

    /**
     * Adds a value converter provider to the list.
     * @param provider The provider that is being added to the list of providers.
     * @throws IllegalArgumentException if the provider already was added
     */
    public static void addValueConverterProvider(ValueConverterProvider provider) {
        // contains uses equals, so a second provider equal to a registered one is rejected.
        if (providers.contains(provider)) {
            throw new IllegalArgumentException("Providers can not be added twice.");
        } else {
            providers.add(provider);
        }
    }

    /**
     * Removes a value converter provider from the list.
     * @param provider The provider that is being removed from the list of providers.
     * @throws IllegalArgumentException if the provider is not in the list
     */
    public static void removeValueConverterProvider(ValueConverterProvider provider) {
        if (!providers.contains(provider)) {
            throw new IllegalArgumentException("Provider not found.");
        } else {
            providers.remove(provider);
        }
    }

    /**
     * return <code>true</code> if the passed <code>ValueConverterProvider</code>
     * is included in the list of known providers or <code>false</code> otherwise.
     *
     * @param provider the provider to be checked
     *
     * @return <code>true</code> if it exists or <code>false</code> otherwise.
     */
    public static boolean hasValueConverterProvider(ValueConverterProvider provider) {
        return providers.contains(provider);
    }


    /**
     * Returns the native value converted from a string. It searches for
     * all the registered converter providers for a provider that is able to
     * convert that native type.
     *
     * @param nativeClass the class to instantiate
     * @param value the string representation of the nativeClass
     * @return An instance of the nativeClass parameter
     * @throws ValueConverterException if conversion can not be performed
     */
    public static <ValueType> ValueType convertToNativeValue(
            Class<ValueType> nativeClass,
            String value) throws ValueConverterException {
        ValueType result = null;
        ValueConverter<?> converter = null;

        // getConverterFor throws UnsupportedValueTypeException itself when no provider supports
        // the type.
        converter = ValueConverterManager.getConverterFor(nativeClass);
        if (converter == null) {
            throw new UnsupportedValueTypeException(ValueConverterManager.class,
                                                    "convertToNativeValue.UnsupportedType",
                                                    nativeClass);
        }

        // Any exception from the converter, including NumberFormatException and
        // ValueConverterException, is wrapped with the target class and input text.
        try {
            // The cast is unchecked under erasure, so a converter of the wrong type fails only
            // where the caller uses the result.
            result = (ValueType) converter.parseString(value);
        } catch (Exception e) {
            throw new ValueConverterException(e, ValueConverterManager.class,
                    "convertToNativeValue.Exception",
                    nativeClass, value);
        }
        return result;
    }

    /**
     * Search for the converter associated with the provided type
     *
     * @param nativeType the type of the native value converter we want
     * @return the converter
     * @throws UnsupportedValueTypeException if not converter is found for the
     * providedType in any of the registered converter providers
     */
    private static <ValueType> ValueConverter<?> getConverterFor(Class<ValueType> nativeType)
            throws UnsupportedValueTypeException {
        ValueConverter<?> converter = null;
        // The first provider returning non-null wins, in registration order.
        for (ValueConverterProvider p : providers) {
            if ((converter = p.getConverterFor(nativeType)) != null) {
                break;
            }
        }

        if (converter == null) {
            throw new UnsupportedValueTypeException(ValueConverterManager.class,
                    "getConverterFor.UnsupportedType",
                    nativeType);
        }

        return converter;
    }

    /**
     * Returns the native value converted to string. It searches for
     * all the registered converter providers for a provider that is able to
     * convert that native type into string.
     * @param value the value to be converted
     * @return The String representation of the value
     * @throws ValueConverterException if conversion can not be performed
     */
    public static String convertToStringValue(Object value) throws ValueConverterException {
        String result = null;

        ValueConverter converter = null;
        // A null value throws NullPointerException here; lookup uses the exact runtime class, so a
        // boxed int finds the Integer converter.
        converter = ValueConverterManager.getConverterFor(value.getClass());

        try {
            // Raw type lets an Object be passed to whichever converter was found.
            result = converter.toString(value);
        } catch (Exception e) {
            throw new ValueConverterException(
                    e,
                    ValueConverterManager.class,
                    "convertToStringValue.Exception",
                    value.getClass(),
                    value);
        }

        return result;
    }
}
