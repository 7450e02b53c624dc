/*
 * Name and version pair that getFirmwareDownloadIdent() on IDeviceInfo returns.
 */
package de.galrivio.sopas.scl;

public interface IFirmwareDownloadIdent {
	String getName();
	String getVersion();
}
