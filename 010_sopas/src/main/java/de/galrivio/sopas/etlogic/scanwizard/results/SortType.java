/*
 * The two sort directions, ascending and descending.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

public enum SortType
{
	ASCENDING, DESCENDING
}
