/*
 * Read-only hardware number range with its bounds and a test for membership.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

/**
 * Represents a hardware range in the SSP header.
 */
public interface IHwRange {

    HwNumber getMinValue();

    HwNumber getMaxValue();

    boolean contains(HwNumber number);
}
