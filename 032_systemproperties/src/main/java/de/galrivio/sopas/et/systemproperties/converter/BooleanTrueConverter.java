package de.galrivio.sopas.et.systemproperties.converter;

/**
 * Only "false" in any case gives false; null, empty and any other text give true.
 */
public class BooleanTrueConverter implements IConverter<Boolean>
{

    @Override
    public Boolean fromString(final String value) throws Exception
    {
        // <b>It is either true or false.</b><br>
        // A "true" or invalid input will result in true
        return !Boolean.FALSE.toString().equalsIgnoreCase(value);
    }

    @Override
    public String toString(final Boolean value)
    {
        // So a value of null is written as "null", which reads back as true.
        return String.valueOf(value);
    }
}
