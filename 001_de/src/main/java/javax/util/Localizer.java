package javax.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility class to retrieve and automatically format localized messages.
 * <p/>
 * You have to create properties files containing the localized messages. E.g.
 * <pre>
 * javax.util.Localizer.sampleMessage = Hello World
 * javax.util.Localizer.sampleMessage.title = Greeting
 * </pre>
 * <p/>
 * When a base name class is given, the resource bundle is named after that class and is looked up
 * with its class loader, e.g. {@code Localizer.properties} in the package of {@code Localizer}.
 */
public final class Localizer
{

    /**
     * Prevent instantiation.
     */
    private Localizer()
    {

    }

    /**
     * Get localized message for given key. A properties file containing the message must exist for the default locale.
     * For variable messages {@link MessageFormat} it used.
     *
     * @param baseNameClass base name class to resolve package path and class loader
     * @param key message key
     * @param templateArguments arguments for {@link MessageFormat}
     * @return message
     */
    public static String getLocalizedMessage(Class<?> baseNameClass, String key,
                                             Object... templateArguments)
    {
        // The class's fully qualified name is the bundle base name. For example,
        // javax.util.Localizer resolves to javax/util/Localizer.properties through that class's
        // loader.
        return getLocalizedMessage(baseNameClass.getClassLoader(), baseNameClass.getName(), key,
                templateArguments);
    }

    /**
     * Get localized message for given key.
     *
     * @param baseNameClass base name class to resolve package path and class loader
     * @param key message key
     * @return message
     */
    public static String getLocalizedMessage(Class<?> baseNameClass, String key)
    {
        // With no arguments this binds to the overload that returns the raw text, so "it''s {0}"
        // comes back unchanged.
        return getLocalizedMessage(baseNameClass.getClassLoader(), baseNameClass.getName(), key);
    }

    /**
     * Get localized message for given key.
     * For variable messages {@link MessageFormat} it used.
     *
     * @param locale locale
     * @param baseNameClass base name class to resolve package path and class loader
     * @param key message key
     * @param templateArguments arguments for {@link MessageFormat}
     * @return message
     */
    public static String getLocalizedMessage(Locale locale, Class<?> baseNameClass, String key,
                                             Object... templateArguments)
    {
        return getLocalizedMessage(baseNameClass.getClassLoader(), locale, baseNameClass.getName(),
                key, templateArguments);
    }

    /**
     * Get localized message for given key and locale.
     * A properties file containing the message must exist for the given locale.
     * For variable messages {@link MessageFormat} it used.
     *
     * @param locale locale
     * @param baseNameClass base name class to resolve package path and class loader
     * @param key message key
     * @return message
     */
    public static String getLocalizedMessage(Locale locale, Class<?> baseNameClass, String key)
    {
        // No fixed-arity overload matches, so this binds to the varargs form with an empty array.
        // The text therefore goes through MessageFormat, e.g. "it''s" becomes "it's", unlike the
        // default-locale variant without arguments.
        return getLocalizedMessage(baseNameClass.getClassLoader(), locale, baseNameClass.getName(),
                key);
    }

    /**
     * Get localized message for given key, class loader and base name.
     * A properties file containing the message must exist for the given locale.
     * For variable messages {@link MessageFormat} it used.
     *
     * @param classLoader class loader to load file containing the localized messages
     * @param locale locale
     * @param baseName base name of resource file loads a properties file from from
     * {@code baseName + "_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant() + ".properties"}
     * @param key message key
     * @param templateArguments arguments for {@link MessageFormat}
     * @return message
     */
    public static String getLocalizedMessage(ClassLoader classLoader, Locale locale, String baseName,
                                             String key, Object... templateArguments)
    {
        return getLocalizedMessage(getResourceBundle(classLoader, locale, baseName), key,
                templateArguments);
    }

    /**
     * Get localized message for given resource bundle and key.
     * The message must exist within the resource bundle.
     * For variable messages {@link MessageFormat} it used.
     *
     * @param resourceBundle resource bundle containing the localized messages
     * @param key message key
     * @param templateArguments arguments for {@link MessageFormat}
     * @return message
     */
    public static String getLocalizedMessage(ResourceBundle resourceBundle, String key,
                                             Object... templateArguments)
    {
        // getString throws MissingResourceException for an unknown key. Single quotes act as
        // escapes, and a placeholder without an argument stays literal: "{1}" with one argument
        // prints "{1}".
        return MessageFormat.format(resourceBundle.getString(key), templateArguments);
    }

    /**
     * Get localized message for given key and default locale.
     * A properties file containing the message must exist for the default locale.
     * For variable message keys {@link MessageFormat} it used.
     *
     * @param classLoader class loader to load file containing the localized messages
     * @param baseName base name of resource file loads a properties file from from
     * {@code baseName + "_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant() + ".properties"}
     * @param key message key
     * @param templateArguments arguments to {@link MessageFormat}
     * @return message
     * @throws MissingResourceException if resource bundle is missing for the given params
     */
    public static String getLocalizedMessage(ClassLoader classLoader, String baseName, String key,
                                             Object... templateArguments)
    {
        return getLocalizedMessage(getResourceBundle(classLoader, baseName), key,
                templateArguments);
    }

    /**
     * Get localized message for given key and default locale.
     * A properties file containing the message must exist for the default locale.
     *
     * @param classLoader class loader to load file containing the localized messages
     * @param baseName base name of resource file loads a properties file from from
     * {@code baseName + "_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant() + ".properties"}
     * @param key message key
     * @return message
     * @throws MissingResourceException if resource bundle is missing for the given params
     */
    public static String getLocalizedMessage(ClassLoader classLoader, String baseName, String key)
    {
        // Returned as stored, without MessageFormat processing, so quotes and braces stay literal.
        return getResourceBundle(classLoader, baseName).getString(key);
    }

    /**
     * Get resource bundle for given locale and base name. A properties file containing the messages must exist for the given locale.
     *
     * @param classLoader class loader to load file containing the localized messages
     * @param locale locale
     * @param baseName base name of resource file loads a properties file from from
     * {@code baseName + "_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant() + ".properties"}
     * @return resource bundle
     */
    public static ResourceBundle getResourceBundle(ClassLoader classLoader, Locale locale,
                                                   String baseName)
    {
        // A null class loader, as Class.getClassLoader() returns for bootstrap classes, makes
        // getBundle throw NullPointerException. A bundle that cannot be found throws
        // MissingResourceException.
        return ResourceBundle.getBundle(baseName, locale, classLoader);
    }

    /**
     * Get resource bundle for default locale and base name. A properties file containing the messages must exist for the default locale.
     *
     * @param classLoader class loader to load file containing the localized messages
     * @param baseName base name of file loads a properties file from from
     * {@code baseName + "_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant() + ".properties"}
     * @return resource bundle
     */
    public static ResourceBundle getResourceBundle(ClassLoader classLoader, String baseName)
    {
        // The default locale is read on every call, so changing it affects later lookups.
        return getResourceBundle(classLoader, Locale.getDefault(), baseName);
    }

    /**
     * Return resource bundle for given base name class and default locale. The package and the class loader are derived from base name class.
     *
     * @param baseNameClass base name class to resolve package path and class loader
     * @return resource bundle
     */
    public static ResourceBundle getResourceBundle(Class<?> baseNameClass)
    {
        return getResourceBundle(baseNameClass.getClassLoader(), baseNameClass.getName());
    }

    /**
     * Return resource bundle for given locale and base name class. The package and the class loader are derived from base name class.
     *
     * @param locale base locale
     * @param baseNameClass base name class to resolve package path and class loader
     * @return resource bundle
     */
    public static ResourceBundle getResourceBundle(Locale locale, Class<?> baseNameClass)
    {
        return getResourceBundle(baseNameClass.getClassLoader(), locale, baseNameClass.getName());
    }
}
