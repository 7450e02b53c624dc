package javax.util.property;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.util.valueConverter.ValueConverterException;
import javax.util.valueConverter.ValueConverterManager;

/**
 * Provides ability to load and store properties from/into different sources.
 *
 * @see Property
 */
public final class PropertyPersistenceManager
{

    /**
     * Assigns values for all fields annotated by {@link Property} from the given {@link PropertyProvider} to the given instances.
     *
     * @param provider property provider to read properties
     * @param targets target object to inject property values from {@link Property#key()} or {@link Property#defaultValue()} if no value is available.
     *         The {@code target} object is changed.
     * @throws NullPointerException if {@code provider} or {@code target} is {@code null}
     * @throws MissingPropertyException if property with a given key could not be found and no default is available.
     * @throws PropertyProviderException if an error occurs during retrieving the property value from its source.
     */
    public static void initialize(PropertyProvider provider, Object... targets)
        throws PropertyException, PropertyProviderException
    {
        // Targets are processed in order. When one fails, earlier targets keep their new values
        // and later ones are untouched. A null array throws NullPointerException.
        for (Object target : targets)
        {
            initialize(provider, target);
        }
    }

    /**
     * Assigns values for all fields annotated by {@link Property} from the given {@link PropertyProvider} to the given instance.
     *
     * @param provider property provider to read properties
     * @param target target object to inject property values from {@link Property#key()} or {@link Property#defaultValue()} if no value is available.
     *         The {@code target} object is changed.
     * @throws NullPointerException if {@code provider} or {@code target} is {@code null}
     * @throws MissingPropertyException if property with a given key could not be found and no default is available.
     * @throws PropertyException if a property value cannot be converted or assigned.
     * @throws PropertyProviderException if an error occurs during retrieving the property value from its source.
     */
    public static void initialize(PropertyProvider provider, Object target)
        throws PropertyException, PropertyProviderException
    {
        // A Class target initializes its static fields; an instance initializes its instance
        // fields.
        for (Field field : PropertyHelper.listPropertyFields(target))
        {
            Property p = field.getAnnotation(Property.class);
            // A missing value throws before this field is touched, but fields handled earlier in
            // this loop have already been assigned.
            String value = getPropertyValue(field, p, provider);

            try
            {
                // The string is converted according to the field's declared type.
                PropertyHelper.setFieldValue(field, target, ValueConverterManager.convertToNativeValue(field.getType(), value));
            }
            catch (ValueConverterException e)
            {
                throw new PropertyException(e);
            }
        }
    }

    /**
     * Reads property file from the given stream and assigns property values to the given instance.
     *
     * @param is input stream containing a properties file
     * @param targets target instance to inject properties to
     * @throws NullPointerException if {@code is} or {@code targets} is {@code null}
     * @throws PropertyException if an IO error occurs reading the file to the given stream
     */
    public static void initializeFromInputStream(InputStream is, Object... targets)
        throws PropertyException
    {
        Properties p = new Properties();

        try
        {
            // load(InputStream) reads ISO 8859-1 text. The stream is not closed here and remains
            // the caller's to close.
            p.load(is);
        }
        catch (IOException e)
        {
            throw new PropertyException(e, PropertyPersistenceManager.class,
                    "initializeFromInputStream.IOException");
        }

        initialize(new PropertiesPropertyProvider(p), targets);
    }

    /**
     * Reads properties from the given preferences and assigns them to the given instances.
     *
     * @param preferences preferences to configure the given {@code target}s from
     * @param targets instances to be configured with the given {@code preferences}
     * @throws NullPointerException if {@code preferences} or {@code targets} is {@code null}
     * @throws PropertyProviderException if an error occurs during retrieving the property value from its source.
     */
    public static void initializeFromPreferences(Preferences preferences, Object... targets)
        throws PropertyException, PropertyProviderException
    {
        initialize(new PreferencesPropertyProvider(preferences), targets);
    }

    /**
     * Retrieves property values from System properties and assigns them to given targets.
     *
     * @param targets objects to be initialized with System properties
     * @throws NullPointerException if {@code targets} is {@code null}
     */
    public static void initializeFromSystemProperties(Object... targets)
        throws PropertyException
    {
        // System.getProperties() returns the live system property set, so current values are read.
        initialize(new PropertiesPropertyProvider(System.getProperties()), targets);
    }

    /**
     * Load properties from given file input stream and assign them to provided targets.
     *
     * @param inputStream input stream to read from
     * @param targets objects to be initialized with properties from given XML file
     * @throws NullPointerException if {@code targets} or {@code inputStream} is {@code null}
     */
    public static void initializeFromXMLProperties(InputStream inputStream, Object... targets)
        throws PropertyException
    {
        Properties p = new Properties();

        try
        {
            // loadFromXML closes the stream when it returns.
            p.loadFromXML(inputStream);
        }
        catch (IOException e)
        {
            throw new PropertyException(e, PropertyPersistenceManager.class,
                    "initializeFromXMLProperties.IOException");
        }

        initialize(new PropertiesPropertyProvider(p), targets);
    }

    /**
     * Load value of property for given field.
     *
     * @param field field to be configured
     * @param p property annotation of given {@code field}
     * @param properties provides configuration properties
     * @return value to be injected by given {@code field}
     * @throws MissingPropertyException if there is no property for given {@code field} and no default value is present
     * @throws PropertyProviderException if an error occurs during retrieving the property value from its source.
     */
    private static String getPropertyValue(Field field, Property p, PropertyProvider properties)
        throws PropertyException
    {
        String key = PropertyHelper.getPropertyKey(field, p);
        String value = properties.getProperty(key);

        if (value == null)
        {
            // if there is no entry for that field, we try to use default value instead of throwing
            // an exception
            value = p.defaultValue();

            // An empty default counts as "no default", so a property cannot default to the empty
            // string. An empty value actually present in the provider is still accepted.
            if (value.length() == 0)
            {
                // if there is still no value we throw an exception to notify user that a required
                // property is missing
                throw new MissingPropertyException(PropertyPersistenceManager.class,
                        "getValue.MissingRequiredProperty", key);
            }
        }

        return value;
    }

    /**
     * Store values of fields which are annotated by {@link Property} to the given {@link PropertyProvider} of the given targets.
     *
     * @param properties contains loaded properties
     * @param targets object containing fields with annotated values which asks for a stored value or default value.
     * @throws PropertyException if an error during storing occurs or {@code targets} is {@code null}
     * @throws PropertyProviderException if an error occurs during retrieving the property value from its source.
     */
    public static void store(PropertyProvider properties, Object... targets)
        throws PropertyException, PropertyProviderException
    {

        for (Object target : targets)
        {
            store(properties, target);
        }
    }

    /**
     * Store values of fields which are annotated by {@link Property} to the given {@link PropertyProvider} of the given targets.
     *
     * @param properties contains loaded properties
     * @param target object containing fields with annotated values which asks for a stored value or default value.
     * @throws PropertyException if an error during storing occurs or {@code targets} is {@code null}
     * @throws PropertyProviderException if an error occurs during retrieving the property value from its source.
     */
    public static void store(PropertyProvider properties, Object target)
        throws PropertyException, PropertyProviderException
    {
        for (Field field : PropertyHelper.listPropertyFields(target))
        {
            Property p = field.getAnnotation(Property.class);

            // Null field values cannot be stored. This exception leaves fields written earlier in
            // the provider without the final flush.
            Object value = PropertyHelper.getFieldValue(field, target);

            // if no value is set in target we throw an exception
            if (value == null)
            {
                throw new PropertyException(PropertyPersistenceManager.class, "illegalValue.null",
                        field.getName());
            }

            try
            {
                // Uses the same key as initialize, so stored values can be read back into the same
                // fields.
                properties.setProperty(PropertyHelper.getPropertyKey(field, p),
                        ValueConverterManager.convertToStringValue(value));
            }
            catch (ValueConverterException e)
            {
                throw new PropertyException(e);
            }
        }

        // Flushes once per target, after all its fields are written.
        properties.flush();
    }

    /**
     * Store properties to given output stream.
     *
     * @param provider properties to store
     * @param outputStream stream to write to
     * @param targets targets which contain properties
     * @throws NullPointerException if {@code outputStream} or {@code target} is {@code null}
     */
    public static void storeToXMLProperties(PropertyProvider provider, OutputStream outputStream,
                                            Object... targets)
        throws PropertyException
    {
        // Writes into the provider first. The XML then contains every key the provider holds,
        // including keys unrelated to the targets.
        store(provider, targets);

        Properties properties = new Properties();

        for (String key : provider.keys())
        {
            properties.put(key, provider.getProperty(key));
        }

        try
        {
            // A null comment writes no comment line. The stream is flushed but not closed.
            properties.storeToXML(outputStream, null);
            outputStream.flush();
        }
        catch (IOException e)
        {
            throw new PropertyException(e, PropertyPersistenceManager.class,
                    "storeToXMLProperties.ioException");
        }
    }

    /**
     * Store values to system properties.
     *
     * @param targets targets which contain properties
     * @throws NullPointerException if {@code target} is {@code null}
     */
    public static void storeToSystemProperties(Object... targets)
        throws PropertyException
    {
        // Writes into the live system properties, which are visible to the whole JVM.
        store(new PropertiesPropertyProvider(System.getProperties()), targets);
    }

    /**
     * Store properties to preferences.
     *
     * @param preferences destination preferences
     * @param targets targets which contain properties
     * @throws NullPointerException if {@code preferences} or {@code target} is {@code null}
     */
    public static void storeToPreferences(Preferences preferences, Object... targets)
        throws PropertyException
    {
        store(new PreferencesPropertyProvider(preferences), targets);
    }
}
