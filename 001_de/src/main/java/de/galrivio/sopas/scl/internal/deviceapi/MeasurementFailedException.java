/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

public class MeasurementFailedException extends Exception {

}
