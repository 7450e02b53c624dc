/*
 * Four layouts: CENTER alone or with WEST, EAST, or both.
 */
package de.galrivio.sopas.idefix.ui.api;

public enum DFXLayout {
	CENTER,
	WEST_CENTER,
	CENTER_EAST,
	WEST_CENTER_EAST	
}
