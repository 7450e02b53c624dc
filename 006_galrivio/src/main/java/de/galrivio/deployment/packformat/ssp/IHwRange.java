package de.galrivio.deployment.packformat.ssp;

/**
	Hw range defined by a hwUpdateNumber line in the SSP file.
	
	See interface ISSPHeader for more info.
	
	*/
public interface IHwRange {
	HwNumber getMinValue();
	HwNumber getMaxValue();
	/**
	 * Bounds are inclusive; a single-number line yields min equal to max.
	 */
	boolean contains(final HwNumber number);
}
