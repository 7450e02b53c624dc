/*
 * Outcome codes for creating a PDF, including an interrupted run.
 */
package de.galrivio.sopas.idefix.model.api.feature;

public enum DFXCreatePdfReturnCode {
	SUCCESS, UNKNOWN_ERROR, INTERRUPTED
}
