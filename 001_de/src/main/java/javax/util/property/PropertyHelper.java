package javax.util.property;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for property management functionality.
 */
public final class PropertyHelper
{

    private PropertyHelper()
    {
        //prevent instantiation
    }

    /**
     * List all fields of {@code target} which are annotated by {@link Property}.
     *
     * @param target target to look for properties
     * @return list containing all fields of {@code target} which are annotated by {@link Property}
     */
    public static List<Field> listPropertyFields(Object target)
    {
        List<Field> fields = new LinkedList<Field>();

        // Passing a Class selects its static fields; passing an instance selects its instance
        // fields.
        boolean isClassContext = target instanceof Class<?>;

        // A null target throws NullPointerException here.
        Class<?> targetClass = isClassContext ? (Class<?>) target : target.getClass();

        // Only fields declared directly by this class are listed, including private ones;
        // inherited fields are not.
        for (Field field : targetClass.getDeclaredFields())
        {
            Property p = field.getAnnotation(Property.class);

            /*
             * In case of class context, we only process static fields and vice versa
             */
            boolean isNonProcessableField = isClassContext
                                            ^ Modifier.isStatic(field.getModifiers());

            // With a Class target, a static field gives true ^ true = false and is kept, while an
            // instance field gives true ^ false = true and is skipped.
            if (p != null && !isNonProcessableField)
            {

                fields.add(field);
            }
        }

        return fields;
    }

    /**
     *
     * Set field of given target to provided value.
     *
     * @param field field to set value
     * @param target target to set
     * @param value value to inject to {@code field} of {@code target}
     * @throws PropertyException if an error occurs during setting of the property
     */
    public static void setFieldValue(Field field, Object target, Object value)
        throws PropertyException
    {
        try
        {
            // The previous accessibility flag is restored after the assignment.
            boolean isAccessible = field.isAccessible();
            field.setAccessible(true);
            // For a static field the target argument is ignored, which is why a Class can be
            // passed as the target.
            field.set(target, value);
            field.setAccessible(isAccessible);
        }
        catch (IllegalAccessException e)
        {
            // The message key is resolved against PropertyPersistenceManager, not this class.
            throw new PropertyException(e, PropertyPersistenceManager.class,
                    "initialize.IllegalAccessException", field.getName());
        }
    }

    /**
     * Get value of field of given target.
     *
     * @param field field to get value from
     * @param target target to get value from
     * @return value of given {@code field} from given {@code target}
     * @throws PropertyException if an error occurs during getting of the property
     */
    public static Object getFieldValue(Field field, Object target)
        throws PropertyException
    {
        Object result = null;

        try
        {
            boolean isAccessible = field.isAccessible();
            field.setAccessible(true);
            result = field.get(target);
            field.setAccessible(isAccessible);
        }
        catch (IllegalAccessException e)
        {
            throw new PropertyException(e, PropertyPersistenceManager.class,
                    "initialize.IllegalAccessException", field.getName());
        }

        return result;
    }

    /**
     * Get final key from given annotated {@code field} and applied {@link Property}.
     *
     * @param field field to get key from
     * @param p property annotation of given {@code field}
     * @return Static key if set in {@code p.key()} otherwise a dynamic key dependent on class an field name
     * is generated.
     */
    public static String getPropertyKey(Field field, Property p)
    {
        // p must not be null; for an unannotated field, the one-argument overload throws
        // NullPointerException here.
        String result = p.key();

        if (result.length() == 0)
        {
            // For example, field "port" declared in a.b.Server gives "a.b.Server.port".
            result = String.format("%s.%s", field.getDeclaringClass().getName(), field.getName());
        }

        return result;
    }

    /**
     * Get key of property which is defined by given {@code field}.
     * @param field field to get property from
     * @return key of property annotated by {@code field}
     */
    public static String getPropertyKey(Field field)
    {
        Property p = field.getAnnotation(Property.class);
        return getPropertyKey(field, p);
    }

    /**
     * Retrieve default value for property annotated by given {@code field}.
     * @param field field to get default value for
     * @return default value or {@code null} if the field is not annotated by {@link Property}
     */
    public static String getPropertyDefaultValue(Field field)
    {
        String result = null;
        Property p = field.getAnnotation(Property.class);

        if (p != null)
        {
            result = p.defaultValue();
        }

        return result;
    }

}
