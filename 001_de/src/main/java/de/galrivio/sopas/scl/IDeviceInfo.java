/*
 * Describes what a device reports when a connection is made: its identity, location name, serial
 * number, SOPAS and firmware versions, hub address and sub-device addresses, plus many capability
 * flags. The is…/to… pairs work together: a caller first tests which protocol-specific kind of
 * info it holds, then narrows it with the matching to… method. For JSON, Jackson looks only at
 * public getters, never at fields or setters, and the @JsonIgnore marks keep most capability flags
 * and every conversion out of the serialized form.
 */
package de.galrivio.sopas.scl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.communication.ITalreviaDeviceInfo;

import java.util.List;

/**
 * Interface representing reported device information on connect.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.NONE)
public interface IDeviceInfo 
{
	/**
	 * Each constant wraps its own int, so _1024.getValue() returns 1024. The leading underscore is
	 * needed because a Java identifier cannot begin with a digit.
	 */
	public enum SegmentSize 
	{
		_4(4),
		_8(8),
		_16(16),
		_64(64),
		_256(256),
		_1024(1024),
		_4096(4096),
		_16384(16384);
		
		private final int m_value;
		private SegmentSize(int value)
		{
			m_value = value;
		}
		public int getValue()
		{
			return m_value;
		}
	}
	
	public enum HubFunctionality
	{
		NO_SUB_DEVICES,
		SUB_DEVICES_WITH_DETAILS,
		SUB_DEVICES_WITH_MAX_ADDR,
		SUB_DEVICES_EXTENDED
	}
	
	IDeviceIdent getDeviceIdent();

	String getLocationName();

	String getSerialNumber();

	@JsonIgnore
	IDANode getSopasVersion();

	String getFirmwareVersion();

	List<Integer> getHubAddress();
	
	@JsonIgnore
	List<Integer> getSubDevices();
	
	@JsonIgnore
	IFirmwareDownloadIdent getFirmwareDownloadIdent();
	
	@JsonIgnore
	boolean hasCidUploadSupport();
	
	@JsonIgnore
	boolean hasShortCidUploadSupport();
	
	@JsonIgnore
	boolean hasPmdUploadSupport();
	
	@JsonIgnore
	SegmentSize getSegmentSize();

	@JsonIgnore
	boolean hasEventPollingSupport();
	
	@JsonIgnore
	boolean hasProcIndexSupport();
	
	@JsonIgnore
	boolean hasCidChecksumSupport();
	
	@JsonIgnore
	boolean hasCheckPasswordMethodSupport();
	
	@JsonIgnore
	HubFunctionality getHubFunctionality();
	
	boolean hasSDDUploadSupport();
	
	@JsonIgnore
	boolean hasSSDUploadSupport();
	
	@JsonIgnore
	boolean hasSimultaneousMethodsSupport();
	
	@JsonIgnore
	boolean hasHashValueSupport();
	
	@JsonIgnore
	long getAdditionalTimeout();
	
	@JsonIgnore
	boolean hasBulkTransferSupport();
	
	@JsonIgnore
	boolean isSystem();
	
	@JsonIgnore
	boolean isCola2DeviceInfo();

	@JsonIgnore
	boolean isTalrevia();
	
	@JsonIgnore
	boolean isHttpDeviceInfo();
	
	/**
	 * Pair with isHttpDeviceInfo(): test the kind first, then narrow.
	 */
	@JsonIgnore
	IHttpDeviceInfo toHttpDeviceInfo();
	
	@JsonIgnore
	ICola2DeviceInfo toCola2DeviceInfo();
	
	@JsonIgnore
	boolean isIOLinkDeviceInfo();
	
	@JsonIgnore
	IIOLinkDeviceInfo toIOLinkDeviceInfo();
	
	@JsonIgnore
	AddressingMode getAddressingMode();

	@JsonIgnore
	ITalreviaDeviceInfo toTalreviaDeviceInfo();
}
