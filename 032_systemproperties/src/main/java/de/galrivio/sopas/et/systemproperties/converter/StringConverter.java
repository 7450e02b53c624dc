/*
 * Identity converter for plain text settings: both directions return the given string unchanged,
 * null included.
 */
package de.galrivio.sopas.et.systemproperties.converter;

public class StringConverter implements IConverter<String>
{

    @Override
    public String fromString(final String value) throws Exception
    {
        return value;
    }

    @Override
    public String toString(final String value)
    {
        return value;
    }
}
