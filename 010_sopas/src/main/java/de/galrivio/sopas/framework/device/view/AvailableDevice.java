/*
 * Empty public class with no fields, methods or behaviour of its own.
 */
package de.galrivio.sopas.framework.device.view;

public class AvailableDevice {
}
