/*
 * Outcome of a save-permanent feature call: either success or error.
 */
package de.galrivio.sopas.idefix.model.api.feature;

public enum DFXSavePermanentReturnCode {
	SUCCESS, ERROR
}
