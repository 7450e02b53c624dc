/*
 * Converts between text and java.net.URL; null or blank text yields a null URL instead of an
 * exception.
 */
package de.galrivio.sopas.et.systemproperties.converter;

import java.net.URL;

public class URLConverter implements IConverter<URL>
{

    @Override
    public URL fromString(final String value) throws Exception
    {
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }

        // Malformed text throws MalformedURLException.
        return new URL(value);
    }

    @Override
    public String toString(final URL value)
    {
        return value.toExternalForm();
    }
}
