/*
 * Empty marker interface: implementing it adds no methods to a type.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition;

public interface IVirtualDeviceDefinition {
}
