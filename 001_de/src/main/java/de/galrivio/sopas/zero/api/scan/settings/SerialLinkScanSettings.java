package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * This class encapsulates all necessary parameters to perform a scan of SerialLink devices.
 */
/*
 * Purpose of class: Object-based settings container for ColaZero scan parameters
 *
 */
public class SerialLinkScanSettings
extends
		NonColaSerialScanSettings
{
	/**
	 * Builder for building an {@link SerialLinkScanSettings} instance.
	 */
	public static final class Builder
		extends
			NonColaSerialScanSettings.Builder<Builder, SerialLinkScanSettings>
	{
		/**
		 * Create a new builder from a list of mandatory parameters.
		 * 
		 * @param comPorts Com ports to scan.
		 * @param baudrate The baudrate to try for the com ports.
		 * @param databits The number of data bits to use at the com ports.
		 * @param parity The parity to use at the com ports.
		 * @param stopbits The number of stop bits to use at the com ports.
		 */
		public Builder(
			List<String> comPorts,
			Baudrate baudrate,
			Databits databits,
			Parity parity,
			Stopbits stopbits
		)
		{
			// The serial parameters go to the parent builder. Activation starts as false, the
			// default for a boolean field.
			super(
				new SerialLinkScanSettings(),
				comPorts,
				baudrate,
				databits,
				parity,
				stopbits
			);
		}
		/**
		 * Create a new builder from a list of mandatory parameters.
		 * 
		 * @param scanSettings An instance to copy from to initialize the mandatory parameters.
		 */
		public Builder(SerialLinkScanSettings scanSettings)
		{
			super(
				new SerialLinkScanSettings(),
				scanSettings.getComPorts(),
				scanSettings.getBaudrate(),
				scanSettings.getDatabits(),
				scanSettings.getParity(),
				scanSettings.getStopbits()
			);
			
			// Activation is copied after super because the parent builder takes no activation
			// argument and the product exists only from then on.
			this.getProduct().m_activation = scanSettings.getActivation();
		}
		
		/**
		 * Fluent access to enable or disable the activation of the product.
		 * 
		 * @param enabled Whether activation is enabled.
		 * @return The builder itself.
		 */
		public Builder activationEnabled(boolean enabled)
		{
			// The value is written straight into the product that this builder will hand out.
			this.getProduct().m_activation = enabled;
			return this;
		}
		
	}
	
	/*
	 * Scan parameter access types
	 */
	@XmlAttribute(name = "activation", required = true)
	protected boolean m_activation;
	
	/**
	 * Unlike the other fields, activation can still be changed through this setter after the
	 * object is built.
	 */
	public final void setActivationEnabled(boolean activationEnabled)
	{
		this.m_activation = activationEnabled;
	}
	
	@Override
	public boolean isSerialLinkVariant()
	{
		// This and the next override let callers detect the SerialLink variant and cast without
		// instanceof.
		return true;
	}
	@Override
	public SerialLinkScanSettings toSerialLinkVariant()
	{
		return this;
	}
	
	public final boolean getActivation()
	{
		return m_activation;
	}
}
