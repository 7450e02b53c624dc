/*
 * Static factory for ISDDReader instances wrapping a device: one reads the SDD, the other the SSD.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.scl.internal.devicedescription.SSDUploader;

public class SDDReaderFactory
{
	public static ISDDReader createSDDReader(IDADevice device)
	{
		return new SDDUploader(device);
	}
	
	public static ISDDReader createSSDReader(IDADevice device)
	{
		return new SSDUploader(device);
	}
}
