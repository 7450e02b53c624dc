/*
 * Marks whether the profile editor creates a new profile or edits one.
 */
package de.galrivio.sopas.terminalfx.internal.view.macroeditor;

public enum OpeningMode {
	NEW,
	EDIT
}
