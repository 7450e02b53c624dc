/*
 * Formats -255 with the base 16 Integer format and parses the text back. The result must be an
 * Integer equal to -255, so the sign survives both directions.
 */
package de.galrivio.sopas.utils.numberformats;

import static org.junit.Assert.assertEquals;

import java.text.NumberFormat;

import org.junit.Test;

/**
 * Numbers written in base 16 and read back.
 */
public class AdjustableBaseFormatTest {

    @Test
    public void negativeIntegerInBase16ParsesBackToItself() throws Exception {
        NumberFormat l_format = AdjustableBaseFormat.getIntegerFormat(AdjustableBaseFormat.BASE_16, Integer.class);

        assertEquals(Integer.valueOf(-255), l_format.parse(l_format.format(-255)));
    }
}
