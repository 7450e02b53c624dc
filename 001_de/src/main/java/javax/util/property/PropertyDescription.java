package javax.util.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for properties. Used for assigning a human readable description to a property. Normally the description is retrieved from corresponding
 * property files, but they could be overridden by annotation attributes. The complete key of the property is an optional annotation key field (default is
 * field name) followed by the specified labelKey, descriptionKey and shortDescription key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PropertyDescription
{

    /**
     * Optional key of property. If empty field name is used. It is followed by the optional parts like {@link #labelKey()}
     * or {@link #descriptionKey()}.
     */
    String key() default "";

    /**
     * Optional localization key for the UI name. A property section called ".label" will be raised.
     */
    String labelKey() default "label";

    /**
     * Optional localization key for the description used e.g. in UI. A property section called ".description" will be raised.
     */
    String descriptionKey() default "description";

    /**
     * Optional localization key for the short description. A property section called ".shortDescription" will be raised.
     */
    String shortDescriptionKey() default "shortDescription";

    /**
     * Here you can override the class to use for determining the package and class loader for the properties file. Normally that
     * is the class where the property is defined. If you have files in shared packages between several classes, you can use
     * this one instead.
     */
    Class<?> baseNameClass() default Class.class;

}
