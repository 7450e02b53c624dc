package de.galrivio.sopas.scl;

/**
 * {@link IDeviceInfo} implementation for IO-Link
 * 
 * 
 */
public interface IIOLinkDeviceInfo extends IDeviceInfo
{
	/**
	 * User-readable name of the programming device
	 * 
	 * @return
	 */
	String getBoxVersion();

	/**
	 * Device Id
	 * 
	 * @return
	 */
	String getDeviceId();

	/**
	 * Vendor Id
	 * 
	 * @return
	 */
	String getVendorId();

	/**
	 * Vendor name
	 * 
	 * @return
	 */
	String getVendorName();
}
