/*
 * Converts between text and java.util.logging levels; input is upper-cased before Level.parse, so
 * "warning" yields WARNING.
 */
package de.galrivio.sopas.et.systemproperties.converter;

import java.util.Objects;
import java.util.logging.Level;

public class LogLevelConverter implements IConverter<Level>
{

    @Override
    public Level fromString(final String value)
    {
        return Level.parse(Objects.requireNonNull(value, "value is null").toUpperCase());
    }

    @Override
    public String toString(final Level value)
    {
        return value.getName();
    }
}
