package de.galrivio.sopas.scl;

/**
 * Generic device info
 */
public interface ICola2CSBDeviceInfo extends ICola2DeviceInfo {

}
