package de.galrivio.sopas.et.systemproperties.converter;

import java.util.Objects;
import java.util.regex.Pattern;

public class RangeConverter implements IConverter<Integer[]>
{
    /**
     * Pattern is bracket, optional sign, digits, ';', optional sign, digits, bracket. Only '['
     * opens inclusively and only ']' closes inclusively; every other bracket marks that end as
     * exclusive.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("^[\\]\\[\\(][+|\\-]?[0-9]+;[+|\\-]?[0-9]+[\\]\\[\\)]$");

    /**
     * Converts a String to a Integer range.
     * 
     * <p>
     * Always returns an array of length 2.
     * 
     * Example:
     * 
     * <pre>
     * [0;10] ==> {0,10}
     * (0;10) ==> {1,9}
     * </pre>
     * 
     * @throws NullPointerException
     *             if the given string is null
     * @throws IllegalArgumentException
     *             if no numbers can be retrieved from the given string, doesn't match a given pattern<br>
     *             or is empty
     */
    @Override
    public Integer[] fromString(final String value) throws Exception
    {
        // TODO Refactor: Create separate classes for pattern matching and converting
        if (!RANGE_PATTERN.asPredicate().test(Objects.requireNonNull(value, "value is null")))
        {
            throw new IllegalArgumentException(new StringBuilder("The value <").append(value).append("> does not match the pattern <").append(RANGE_PATTERN.pattern()).append(">").toString());
        }

        // if we have a valid string, split it at the ';' and assign it to the return array value
        final String[] l_bounds = value.split(";");

        // The pattern allows exactly one ';', so l_bounds has two entries. substring drops the
        // brackets. Too many digits overflow int and throw NumberFormatException.
        int l_lowerBound = Integer.parseInt(l_bounds[0].substring(1));
        int l_upperBound = Integer.parseInt(l_bounds[1].substring(0, l_bounds[1].length() - 1));

        // Exclusive ends are turned inclusive: "(0;10)" gives 1..9, and "]0;10]" gives 1..10.
        if (value.charAt(0) != '[')
        {
            l_lowerBound++;
        }

        if (value.charAt(value.length() - 1) != ']')
        {
            l_upperBound--;
        }

        // Exclusive ends can cross. For example, "(5;6)" gives 6..5 and is rejected, while "(5;7)"
        // gives 6..6.
        if (l_lowerBound > l_upperBound)
        {
            throw new IllegalArgumentException("Illegal range. Lower bound must be LTE upper bound.");
        }

        return new Integer[] {l_lowerBound, l_upperBound};
    }

    @Override
    public String toString(final Integer[] value)
    {
        Objects.requireNonNull(value, "value is null");
        if (value.length != 2)
        {
            throw new IllegalArgumentException(new StringBuilder("A range consists of two values: A lower and a upper bound. But the given value has a length of <").append(value.length).append(">").toString());
        }
        // Always written inclusive and ordered, so {10,0} becomes "[0;10]". A null element throws
        // NullPointerException on unboxing.
        return String.format("[%d;%d]", Math.min(value[0], value[1]), Math.max(value[0], value[1]));
    }
}
