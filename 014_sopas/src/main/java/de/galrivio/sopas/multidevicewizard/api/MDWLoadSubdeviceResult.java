package de.galrivio.sopas.multidevicewizard.api;

/**
 * Both callbacks do nothing by default; subclasses override only the outcome they care about.
 */
public abstract class MDWLoadSubdeviceResult {
	/**
	 * Will be called once the sub-device has been created.
	 *
	 * @param address The address of the created sub-device
	 */
	public void success(int address) { /* do nothing by default */ }

	/**
	 * Will be called if the sub-device could not be created.
	 *
	 * @param address The address of the sub-device that could not be created
	 */
	public void error(int address) { /* do nothing by default */ }
}
