/*
 * Abstract base for serial-port scan settings outside the Cola protocol: COM port names plus baud
 * rate, data bits, parity and stop bits, all serialized to XML. Subclass builders hand a fresh
 * product and all five values to the package-private Builder constructor, which stores them; ports
 * can also be appended later with addComPorts.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

public abstract class NonColaSerialScanSettings extends ScanSettings
{

	/**
	 * An ArrayList, so port names keep their order and duplicates stay.
	 */
	@XmlElementWrapper  (name = "comports")
	@XmlElements        (value = { @XmlElement(name = "comport")})
	protected List<String> m_comPorts = new ArrayList<String>();

	/**
	 * Line settings have no default and remain null until a builder sets them.
	 */
	@XmlAttribute(name = "baudrate", required = true)
	protected Baudrate 		m_baudrate;

	@XmlAttribute(name = "databits", required = true)
	protected Databits 		m_databits;

	@XmlAttribute(name = "parity", required = true)
	protected Parity 		m_parity;

	@XmlAttribute(name = "stopbits", required = true)
	protected Stopbits 		m_stopbits;

	
	public final void addComPorts(final String... comPorts)
	{
		m_comPorts.addAll(Arrays.asList(comPorts));
	}
	
	/**
	 * Returns the live list; adding to it changes these settings.
	 */
	public final List<String> getComPorts()
	{
		return m_comPorts;
	}

	public final Baudrate getBaudrate()
	{
		return m_baudrate;
	}

	public final Databits getDatabits()
	{
		return m_databits;
	}

	public final Parity getParity()
	{
		return m_parity;
	}

	public final Stopbits getStopbits()
	{
		return m_stopbits;
	}


	abstract static public class Builder<B extends Builder<B, P>, P extends NonColaSerialScanSettings> extends ScanSettings.Builder<Builder<B,P>, P>
	{
		Builder(final P settings, final List<String> comPorts, final Baudrate baudrate, final Databits databits, final Parity parity, final Stopbits stopbits)
		{
			super(settings);
			// Ports are appended to the product's list; a null list throws here.
			getProduct().m_comPorts.addAll(comPorts);
			getProduct().m_baudrate = baudrate;
			getProduct().m_databits = databits;
			getProduct().m_parity = parity;
			getProduct().m_stopbits = stopbits;
		}
	}

}
