/*
 * Checks DAUtils' decimal fixed-point conversion in both directions. A negative raw value smaller
 * than one unit must keep its sign, and a double whose text form uses an exponent must still scale
 * to the right long.
 */
package de.galrivio.sopas.device.api;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import org.junit.Test;

/**
 * Decimal fixed-point conversion of device values.
 */
public class DAUtilsTest {

    /**
     * Decimal base with three places, so raw -5 reads as -5 / 1000 = -0.005 and raw -50 as -0.05.
     */
    private static final DANumberAttributes THREE_DECIMALS =
            new DANumberAttributes(-100000L, 100000L, 0L, "", DAFixedPointBase.DECIMAL, 3);

    @Test
    public void smallNegativeFixedPointValueKeepsItsSign() throws DAException {
        assertEquals(-0.005, DAUtils.convertFromFixedPoint(-5L, THREE_DECIMALS).doubleValue(), 0.0);
        assertEquals(-0.05, DAUtils.convertFromFixedPoint(-50L, THREE_DECIMALS).doubleValue(), 0.0);
    }

    @Test
    public void smallValueInExponentFormIsConvertedToFixedPoint() throws DAException {
        // With four places, 0.0005 scales by 10^4 to 5.
        DANumberAttributes l_fourDecimals = new DANumberAttributes(-100000L, 100000L, 0L, "", DAFixedPointBase.DECIMAL, 4);

        // 0.0005 is written as 5.0E-4
        assertEquals(Long.valueOf(5), DAUtils.convertToFixedPoint(0.0005, l_fourDecimals));
    }
}
