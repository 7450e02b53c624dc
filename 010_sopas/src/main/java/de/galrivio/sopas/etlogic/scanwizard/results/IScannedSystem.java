/*
 * A scanned device that can also supply its system configuration.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.etlogic.system.SystemConfig;

public interface IScannedSystem extends IScannedDevice {
	public SystemConfig getSystemConfig();
}
