/*
 * Parses a pipe-delimited string into a list by passing each piece to a wrapped element converter,
 * and joins a list back with the same delimiter through that converter's toString.
 */
package de.galrivio.sopas.et.systemproperties.converter;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListConverter<T> implements IConverter<List<T>>
{
    private static final Logger LOG = Logger.getLogger(ListConverter.class.getName());

    /**
     * Serves as the split regex, escaped with a backslash in fromString because | is a regex
     * metacharacter, and as the literal join separator.
     */
    private static final String DEFAULT_LIST_DELIMITER = "|";

    private final IConverter<T> m_converter;

    /**
     * Converts a String to a List of &lt;T&gt; objects.
     * 
     * @param converter
     *            converts a String to &lt;T&gt;
     * @throws NullPointerException
     *             if converter is null
     */
    public ListConverter(final IConverter<T> converter)
    {
        m_converter = Objects.requireNonNull(converter, "converter is null");
    }

    @Override
    public List<T> fromString(final String value) throws Exception
    {
        // Null, empty or whitespace-only input gives an empty immutable list rather than a list
        // with one blank element.
        if (value == null || value.trim().isEmpty())
        {
            return Collections.emptyList();
        }

        // @formatter:off
        return Stream
                .of(value.split("\\" + DEFAULT_LIST_DELIMITER))
                .map(part -> {
                    // String.split drops trailing empty pieces, so "a|b|" yields two elements,
                    // while an empty middle piece such as in "a||b" is still passed to the element
                    // converter.
                    try
                    {
                        return m_converter.fromString(part);
                    }
                    catch (Exception e)
                    {
                        LOG.log(Level.WARNING, new StringBuilder("Failed to convert value for list: ").append(e.getMessage()).toString());
                        LOG.log(Level.FINER, "Failed to convert value for list.", e);
                        // Lambdas in map cannot throw checked exceptions, so the failure is
                        // wrapped; one bad element aborts the whole list instead of being skipped.
                        throw new RuntimeException(e);
                    }
                })
                .collect(Collectors.toList());
        // @formatter:on
    }

    /**
     * A null list throws NullPointerException at value.stream(); an empty list gives an empty
     * string, which fromString reads back as an empty list.
     */
    @Override
    public String toString(final List<T> value)
    {
        // @formatter:off
        return value
                .stream()
                .map(v -> m_converter.toString(v))
                .collect(Collectors.joining(DEFAULT_LIST_DELIMITER));
        // @formatter:on
    }
}
