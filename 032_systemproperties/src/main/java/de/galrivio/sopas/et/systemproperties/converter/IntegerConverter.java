/*
 * Converts system property text to Integer and back.
 */
package de.galrivio.sopas.et.systemproperties.converter;

import java.util.Objects;

public class IntegerConverter implements IConverter<Integer>
{

    @Override
    public Integer fromString(final String value) throws Exception
    {
        // Surrounding blanks are ignored; other text throws NumberFormatException.
        return Integer.valueOf(Objects.requireNonNull(value, "value is null").trim());
    }

    /**
     * A null value becomes the text "null", which fromString rejects with NumberFormatException.
     */
    @Override
    public String toString(final Integer value)
    {
        return String.valueOf(value);
    }
}
