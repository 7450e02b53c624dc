package javax.util.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose value is loaded from and stored to a {@link PropertyProvider} by
 * {@link PropertyPersistenceManager}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property
{

    /**
     * Key of the property; if empty the key is {@code <declaring class>.<field name>}.
     */
    String key() default "";

    /**
     * Value used if the provider has none; empty means the property is required.
     */
    String defaultValue() default "";

}
