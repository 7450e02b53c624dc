package de.galrivio.svs.api.internal;

import de.galrivio.svs.api.IDevice;

/**
 * Static factories for Device. The port and timeout overloads configure the instance after
 * construction, before it is returned to the caller.
 */
public class DeviceInternalFactory
{

	public static IDevice createDevice(String p_ipAddress)
	{
		// prepare the creation
		return new Device(p_ipAddress);
	}

	public static IDevice createDevice(String p_ipAddress, String p_directoryForPDFiles)
	{
		// prepare the creation
		return new Device(p_ipAddress, p_directoryForPDFiles);
	}

	/**
	 * The cast holds because the object was just created as a Device.
	 */
	public static IDevice createDevice(String p_ipAddress, String p_pathForPDFiles, int p_tcpPort)
	{
		// prepare the creation
		IDevice l_device = new Device(p_ipAddress, p_pathForPDFiles);
		// set the port to something different than the default
		( (Device) l_device).setTCPPort(p_tcpPort);
		return l_device;
	}

	public static IDevice createDevice(String p_ipAddress, String p_pathForPDFiles, int p_tcpPort, int p_connectionTimeOut)
	{
		// prepare the creation
		IDevice l_device = new Device(p_ipAddress, p_pathForPDFiles);
		// set the port to something different than the default
		( (Device) l_device).setTCPPort(p_tcpPort);
		( (Device) l_device).setConnectionTimeOut(p_connectionTimeOut);
		return l_device;
	}

}
