/*
 * Device information for a Cola2 device found on Ethernet, backed by the discovery result given to
 * the constructor. It marks itself as Cola2 Ethernet info and reports no SSL and no remote path.
 * Port lookups and the MAC address are forwarded to the discovery result.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IEthernetColaDiscoveryResult;

import java.util.List;

public class  EthernetCola2DeviceInfo extends Cola2DeviceInfo implements ICola2EthernetDeviceInfo
{

	public EthernetCola2DeviceInfo(IEthernetColaDiscoveryResult result ) {
		super(result);
	}

	/*
	 * 
	 * @see de.galrivio.sopas.scl.ICola2EthernetDeviceInfo#getMacAddress()
	 */
	@Override
	public byte[] getMacAddress(  )
	{
		// The cast relies on the stored result being the Ethernet discovery result the constructor
		// takes; the result's MAC value is returned as bytes.
		return ( (IEthernetColaDiscoveryResult)m_result ).getMacAddress(  ).getBytes(  );
	}

	/*
	 * 
	 * @see de.galrivio.sopas.scl.DeviceInfo#isCola2EthernetDeviceInfo()
	 */
	@Override
	public boolean isCola2EthernetDeviceInfo()
	{
		return true;
	}

	/*
	 * 
	 * @see de.galrivio.sopas.scl.DeviceInfo#toCola2EthernetDeviceInfo()
	 */
	@Override
	public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo()
	{
		return this;
	}

	@Override
	public boolean isSSLCapable(  )
	{
		return false;
	}

	@Override
	public long getPortNumber( String protocol )
	{
		return m_result.getPortNumber( protocol );
	}

	@Override
	public List<RemotePath> getRemotePath(  )
	{
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
}
