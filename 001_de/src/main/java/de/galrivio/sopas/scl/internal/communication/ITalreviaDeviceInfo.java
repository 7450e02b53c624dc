package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.ICola2DeviceInfo;

/**
 * DeviceIdent for TalreVia communication interfaces.
 * <p>
 * TalreVia is a protocol specification, which might be implemented by many devices. This interface can identify such a device.
 */
public interface ITalreviaDeviceInfo extends ICola2DeviceInfo {

	/**
	 * Tests if the interface is TCP based. This is required in order to call toTalreviaTCPDeviceInfo.
	 * @return {@code true}, if the interface is TCP based.
	 */
	boolean isTalreviaTCPBased();

	/**
	 * @return An extended talrevia interface, which is tcp based.
	 */
	ITalreviaTCPDeviceInfo toTalreviaTCPDeviceInfo();

	/**
	 * The inherited method is redeclared unchanged. Test isTalreviaTCPBased before calling
	 * toTalreviaTCPDeviceInfo.
	 */
	@Override
	boolean isTalrevia();

}
