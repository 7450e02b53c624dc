/*
 * Maps text to Boolean and back; only "true", ignoring case, parses to true, so null or any other
 * text gives false.
 */
package de.galrivio.sopas.et.systemproperties.converter;

public class BooleanConverter implements IConverter<Boolean>
{

    @Override
    public Boolean fromString(final String value) throws Exception
    {
        return Boolean.valueOf(value);
    }

    @Override
    public String toString(final Boolean value)
    {
        return String.valueOf(value);
    }
}
