/*
 * Scan settings for Hiperface devices that add a USB baud rate to the common scan fields; the
 * Builder starts a fresh product and either keeps the defaults or copies values from existing
 * settings.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;

import javax.xml.bind.annotation.XmlAttribute;

public class HiperfaceScanSettings extends ScanSettings {

    /**
     * Stays NONE unless baudRate() is called; written as the optional baudrate XML attribute.
     */
    @XmlAttribute(name = "baudrate")
    protected UsbBaudRate m_baudRate = UsbBaudRate.NONE;

    /**
     * @return the baud rate.
     */
    public UsbBaudRate getBaudRate() {
        return m_baudRate;
    }

    @Override
    public boolean isHiperfaceVariant() {
        return true;
    }

    @Override
    public HiperfaceScanSettings toHiperfaceVariant() {
    	return	this;
    }

    public static final class Builder extends ScanSettings.Builder<Builder, HiperfaceScanSettings>
    {
    	public Builder()
    	{
    		super(new HiperfaceScanSettings());
    	}
    	
    	/**
    	 * Only baud rate, timeouts and device filter are copied, into a new product that leaves
    	 * the source unchanged.
    	 */
    	public Builder(final HiperfaceScanSettings scanSettings)
    	{
    		super(new HiperfaceScanSettings());
    		getProduct().m_baudRate = scanSettings.getBaudRate();
    		getProduct().m_additionalTimeout = scanSettings.getAdditionalTimeout();
    		getProduct().m_connectTimeout = scanSettings.getConnectTimeout();
    		getProduct().m_deviceFilter = scanSettings.getDeviceFilter();
    		getProduct().m_scanTimeout = scanSettings.getScanTimeout();
    	}
    	
    	public Builder baudRate(final UsbBaudRate baudRate)
    	{
    		getProduct().m_baudRate = baudRate;
    		return this;
    	}
    }
}
