/*
 * Outcome of resetting to factory defaults: either success or error.
 */
package de.galrivio.sopas.idefix.model.api.feature;

public enum DFXSetFactoryDefaultsReturnCode {
	SUCCESS, ERROR
}
