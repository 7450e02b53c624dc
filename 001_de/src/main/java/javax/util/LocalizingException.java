/*
 * Carries either a plain message or a bundle key with arguments, and localizes the key only when
 * getMessage is called, by asking Localizer for the text from baseNameClass's bundle. The
 * plain-message and cause-only constructors leave key, baseNameClass and arguments null, so
 * getMessage falls back to Throwable's own message. If the bundle or key is missing, the key and
 * its arguments are joined instead: key "a.b" with arguments 3 and "x" gives "a.b, 3, x".
 */
package javax.util;

import java.util.MissingResourceException;

/**
 * Exception whose message is a key into the resource bundle of a base name class
 * (see {@link Localizer}), formatted with the given arguments.
 * <p/>
 * {@link #getLocalizedMessage()} returns the localized text; {@link #getMessage()} returns it as
 * well, or the key and its arguments if the bundle or key cannot be found.
 */
public class LocalizingException
    extends Exception
{

    private static final long serialVersionUID = 1L;

    private final Class<?> baseNameClass;

    private final String key;

    private final Object[] arguments;

    public LocalizingException(String message)
    {
        this(message, (Throwable) null);
    }

    public LocalizingException(String message, Throwable cause)
    {
        super(message, cause);
        this.baseNameClass = null;
        this.key = null;
        this.arguments = null;
    }

    public LocalizingException(Throwable cause)
    {
        // With only a cause, the message Throwable keeps is the cause's toString, or null when
        // cause is null.
        super(cause);
        this.baseNameClass = null;
        this.key = null;
        this.arguments = null;
    }

    public LocalizingException(Class<?> baseNameClass, String key, Object... optionalArguments)
    {
        this(null, baseNameClass, key, optionalArguments);
    }

    public LocalizingException(Throwable cause, Class<?> baseNameClass, String key,
                               Object... optionalArguments)
    {
        // The key is also passed as the superclass message, so super.getMessage() holds the raw
        // key and not the localized text.
        super(key, cause);
        this.baseNameClass = baseNameClass;
        this.key = key;
        this.arguments = optionalArguments;
    }

    /**
     * @return message key or {@code null} if the exception was created with a plain message
     */
    public String getKey()
    {
        return key;
    }

    @Override
    public String getMessage()
    {
        if (key == null)
        {
            return super.getMessage();
        }
        try
        {
            return Localizer.getLocalizedMessage(baseNameClass, key, arguments);
        }
        catch (MissingResourceException e)
        {
            // The fallback text is the key with each argument added after ", "; with no arguments
            // it is the key alone.
            StringBuilder text = new StringBuilder(key);
            for (Object argument : arguments)
            {
                text.append(", ").append(argument);
            }
            return text.toString();
        }
    }
}
