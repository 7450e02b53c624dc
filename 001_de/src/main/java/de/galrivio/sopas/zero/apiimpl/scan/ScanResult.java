/*
 * Abstract base for device scan results that keeps the found device's info, the settings it was
 * reached with and the settings of the scan that found it. Ident, location, serial number and
 * firmware queries are answered by the stored device info. Each isX type check answers false and
 * each toX conversion throws UnsupportedOperationException. A subclass for one kind therefore
 * overrides its matching pair to answer true and return itself, as SerialLinkScanResult does, and
 * callers test isX before calling toX.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHiperfaceScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.results.IIOLinkScanResult;
import de.galrivio.sopas.zero.api.scan.results.IODSeriesScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.results.ISerialLinkScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

abstract class ScanResult <S extends Settings, T extends ScanSettings> implements IScanResult <S, T>
	{
	/**
	 * Protected so subclasses can read the device info directly; the delegating getters below all
	 * read it without a null check.
	 */
	protected final IDeviceInfo m_deviceInfo;
	private final S m_settings;
	private final T m_scanSettings;
	
	protected ScanResult(final IDeviceInfo p_deviceInfo, final S p_settings, final T p_scanSettings)
		{
		m_deviceInfo = p_deviceInfo;
		m_settings = p_settings;
		m_scanSettings = p_scanSettings;
		}
	
	@Override
	final public IDeviceInfo getDeviceInfo()
		{
		return m_deviceInfo;
		}
	
	@Override
	final public S getSettings()
		{
		return m_settings;
		}
	
	@Override
	final public T getScanSettings()
		{
		return m_scanSettings;
		}
	
	@Override
	public IDeviceIdent getDeviceIdent()
		{
		return m_deviceInfo.getDeviceIdent();
		}
	
	@Override
	public String getLocationName()
		{
		return m_deviceInfo.getLocationName();
		}
	
	@Override
	public String getSerialNumber()
		{
		return m_deviceInfo.getSerialNumber();
		}
	
	@Override
	public String getFirmwareVersion()
		{
		return m_deviceInfo.getFirmwareVersion();
		}
	
	@Override
	public boolean isColaScanResult()
		{
		return false;
		}
	
	@Override
	public boolean isCola2ScanResult()
		{
		return false;
		}

	@Override
	public boolean isHiperface()
		{
		return false;
		}

	@Override
	public boolean isIOLink()
		{
		return false;
		}

	@Override
	public boolean isSerialLink()
	{
	return false;
	}

	@Override
	public boolean isODSeries()
		{
		return false;
		}
	
	@Override
	public boolean isTalrevia()
		{
		return false;
		}
	
	/**
	 * Unlike the delegating getters, this tolerates missing device info: a null m_deviceInfo
	 * yields false rather than an exception.
	 */
	@Override
	public boolean isSystemScanResult()
		{
		if (m_deviceInfo != null && m_deviceInfo.isSystem())
			{
			return true;
			}
		else
			{
			return false;
			}
		}
	
	@Override
	public boolean isHttpResult()
		{
		return false;
		}
	

	
	/**
	 * Default for every kind this result is not; a subclass whose matching isX check answers true
	 * overrides the conversion to return this.
	 */
	@Override
	public IColaScanResult <S, T> toColaScanResult()
		{
		throw new UnsupportedOperationException();
		}

	@Override
	public IHiperfaceScanResult toHiperfaceScanResult()
		{
		throw new UnsupportedOperationException();
		}

	@Override
	public IIOLinkScanResult toIOLinkScanResult()
		{
		throw new UnsupportedOperationException();
		}

	@Override
	public ISerialLinkScanResult toSerialLinkScanResult()
	{
	throw new UnsupportedOperationException();
	}

	@Override
	public IODSeriesScanResult toODSeriesScanResult()
		{
		throw new UnsupportedOperationException();
		}
	@Override
	public TalreviaScanResult toTalreviaScanResult()
		{
		throw new UnsupportedOperationException();
		}
	
	@Override
	public ICola2ScanResult <S, T> toCola2ScanResult()
		{
		throw new UnsupportedOperationException();
		}
	
	/**
	 * Only the device info text is shown; the settings and scan settings are left out.
	 */
	@Override
	public String toString()
		{
		StringBuilder l_sb = new StringBuilder();
		l_sb.append(m_deviceInfo.toString());
		return l_sb.toString();
		}

	@Override
	public IHttpScanResult toHttpScanResult()
		{
		throw new UnsupportedOperationException();
		}
	}
