/*
 * Enumerates five value classes: default, minimum, maximum, maximum length and fixed length.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

enum ValueClass {
	DEFAULT_VALUE,
	MIN_VALUE,
	MAX_VALUE,
	MAX_LENGTH,
	FIX_LENGTH;
}
