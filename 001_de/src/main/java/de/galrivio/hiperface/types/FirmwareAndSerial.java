/*
 * Splits a byte block into a trimmed serial number, firmware version and firmware date, decoded
 * with the given charset.
 */
package de.galrivio.hiperface.types;

import java.nio.charset.Charset;

public class FirmwareAndSerial
{
	private final String m_serialNumber;
	private final String m_firmwareVersion;
	private final String m_firmwareDate;

	public FirmwareAndSerial(byte[] data, Charset charset)
	{
		m_serialNumber = new String(data, 0, 9, charset).trim();
		// The version is the bytes between the first 9 and the last 8, so 24 bytes give a 7-byte
		// version.
		m_firmwareVersion = new String(data, 9, data.length - 9 - 8, charset).trim();
		m_firmwareDate = new String(data, data.length - 8, 8, charset).trim();
	}

	public String getSerialNumber()
	{
		return m_serialNumber;
	}

	public String getFirmwareVersion()
	{
		return m_firmwareVersion;
	}

	public String getFirmwareDate()
	{
		return m_firmwareDate;
	}

}
