/*
 * Supplies a converter for a requested class, or null when it has none.
 */
package javax.util.valueConverter;

public interface ValueConverterProvider {

    public <NativeType> ValueConverter<?> getConverterFor(Class<NativeType> nativeType);
}
