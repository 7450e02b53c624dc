/*
 * Outcome of resetting to application defaults: either success or error.
 */
package de.galrivio.sopas.idefix.model.api.feature;

public enum DFXSetApplicationDefaultsReturnCode {
	SUCCESS, ERROR
}
