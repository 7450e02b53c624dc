/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package de.galrivio.sopas.framework.device.view;

public class UnavailableDevice {
}
