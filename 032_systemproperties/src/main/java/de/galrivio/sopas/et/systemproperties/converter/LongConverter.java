/*
 * Converts system property text to Long and back.
 */
package de.galrivio.sopas.et.systemproperties.converter;

import java.util.Objects;

public class LongConverter implements IConverter<Long>
{

    @Override
    public Long fromString(final String value) throws Exception
    {
        // Surrounding blanks are ignored; other text throws NumberFormatException.
        return Long.valueOf(Objects.requireNonNull(value, "value is null").trim());
    }

    /**
     * A null value becomes the text "null", which fromString cannot read back and rejects with
     * NumberFormatException.
     */
    @Override
    public String toString(final Long value)
    {
        return String.valueOf(value);
    }
}
