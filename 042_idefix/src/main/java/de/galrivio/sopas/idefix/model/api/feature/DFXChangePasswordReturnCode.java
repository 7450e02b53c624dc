/*
 * Outcome codes a change-password feature call reports to its caller.
 */
package de.galrivio.sopas.idefix.model.api.feature;

public enum DFXChangePasswordReturnCode {
	SUCCESS, UNKNOWN_ERROR, AUTHENTICATION_FAILED
}
