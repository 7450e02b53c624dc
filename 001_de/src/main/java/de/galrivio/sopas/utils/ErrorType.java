package de.galrivio.sopas.utils;

/**
 * The SOPAS error type. If this error type is set to GENERAL the SOPAS
 * message describes an error.
 * 
 *
 */
public enum ErrorType {
	/**
	 * The only constant, so its ordinal() is 0.
	 */
	GENERAL // Error text within message 
}
