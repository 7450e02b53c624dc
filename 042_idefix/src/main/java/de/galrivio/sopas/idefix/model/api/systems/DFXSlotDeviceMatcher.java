/*
 * Abstract test on a device's id and label; slots hold one.
 */
package de.galrivio.sopas.idefix.model.api.systems;

public abstract class DFXSlotDeviceMatcher {
	public abstract boolean matches(String deviceId, String deviceLabel);
}
