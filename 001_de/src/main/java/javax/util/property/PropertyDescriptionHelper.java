package javax.util.property;

import java.lang.reflect.Field;

import javax.util.Localizer;

/**
 * Helper class for retrieving human readable name or description of a field which is annotated by {@link PropertyDescription}.
 */
public class PropertyDescriptionHelper
{

    /**
     * Retrieve label as defined by {@link PropertyDescription#labelKey()}.
     *
     * @param field field to search label for.
     * @return human readable label
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    public static String getLabel(Field field)
    {
        // For a field "timeout" with default attributes, this looks up "timeout.label" in the
        // bundle named after the declaring class.
        return getLocalizedString(field, getLabelKey(field));
    }

    /**
     * Internal helper method to generate Java resource bundles key. Used key of field or specified key in annotation followed by ".label" or
     * ".description" or ".shortDescription".
     */
    private static String getLocalizedString(Field field, String keySuffix)
    {
        // Uses the default locale and the no-argument overload, so the text is returned without
        // MessageFormat processing. A missing key throws MissingResourceException.
        return Localizer.getLocalizedMessage(getBaseNameClass(field),
                String.format("%s.%s", getKey(field), keySuffix));
    }

    /**
     * Retrieve description as defined by {@link PropertyDescription#descriptionKey()}.
     *
     * @param field field to search description for.
     * @return human readable description
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    public static String getDescription(Field field)
    {
        return getLocalizedString(field, getDescriptionKey(field));
    }

    /**
     * Retrieve name of key for description from {@link PropertyDescription} annotation of given {@code field}.
     *
     * @param field field to retrieve description key from.
     * @return name of key
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    private static String getDescriptionKey(Field field)
    {
        // Checked first so that an unannotated field yields IllegalArgumentException instead of a
        // NullPointerException from the annotation lookup.
        checkIfPropertyDescriptionIsPresent(field);
        return field.getAnnotation(PropertyDescription.class).descriptionKey();
    }

    /**
     * Retrieve name of key for short description from {@link PropertyDescription} annotation of given {@code field}.
     *
     * @param field field to retrieve short description key from.
     * @return name of key
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    private static String getShortDescriptionKey(Field field)
    {
        checkIfPropertyDescriptionIsPresent(field);
        return field.getAnnotation(PropertyDescription.class).shortDescriptionKey();
    }

    /**
     * Retrieve name of key for label from {@link PropertyDescription} annotation of given {@code field}.
     *
     * @param field field to retrieve label key from.
     * @return name of key
     * @throws IllegalArgumentException if given field is not annotated by {@link PropertyDescription}
     */
    private static String getLabelKey(Field field)
    {
        checkIfPropertyDescriptionIsPresent(field);
        return field.getAnnotation(PropertyDescription.class).labelKey();
    }

    /**
     * Check if given {@code field} is annotated by {@link PropertyDescription}.
     *
     * @param field field to inspect
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    private static void checkIfPropertyDescriptionIsPresent(Field field)
    {
        PropertyDescription desc = field.getAnnotation(PropertyDescription.class);
        if (desc == null)
        {
            throw new IllegalArgumentException(String.format("The field \"%s\" of \"%s\" does not declare \"%s\".",
                    field.getName(), field.getDeclaringClass(), PropertyDescription.class));
        }
    }

    /**
     * Retrieve short description as defined by {@link PropertyDescription#shortDescriptionKey()}.
     *
     * @param field field to search short description for.
     * @return human readable short description
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    public static String getShortDescription(Field field)
    {
        return getLocalizedString(field, getShortDescriptionKey(field));
    }

    /**
     * Retrieve human readable key from field annotated with {@link PropertyDescription}.
     *
     * @param field field to retrieve key from
     * @return key
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    private static String getKey(Field field)
    {
        checkIfPropertyDescriptionIsPresent(field);

        String result = null;

        PropertyDescription desc = field.getAnnotation(PropertyDescription.class);

        result = desc.key();

        // An empty key attribute, which is the default, falls back to the field name.
        if (result == null || result.isEmpty())
        {
            result = field.getName();
        }

        return result;
    }

    /**
     * Retrieve base name class from {@link PropertyDescription} annotation. Returns the declaring class of given {@code field} if base name class
     * was not explicitly defined.
     *
     * @param field field to retrieve base name class from
     * @return base name class to be used for {@link ResourceBundle}s
     * @throws IllegalArgumentException if given {@code field} is not annotated by {@link PropertyDescription}
     */
    private static Class<?> getBaseNameClass(Field field)
    {
        checkIfPropertyDescriptionIsPresent(field);

        Class<?> result = null;

        PropertyDescription desc = field.getAnnotation(PropertyDescription.class);

        result = desc.baseNameClass();

        // Annotation attributes cannot default to null, so Class.class marks "not set". As a
        // consequence, Class itself cannot be chosen as the base name class.
        if (result == null || result.equals(Class.class))
        {
            result = field.getDeclaringClass();
        }

        return result;
    }

}
