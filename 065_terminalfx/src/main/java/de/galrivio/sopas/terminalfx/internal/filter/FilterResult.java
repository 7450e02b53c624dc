package de.galrivio.sopas.terminalfx.internal.filter;

/**
 * the filter result
 */
public enum FilterResult
{
	/** Data passed to the view */
	PASSED,
	/** data was filtered out */
	FILTERED_OUT
}
