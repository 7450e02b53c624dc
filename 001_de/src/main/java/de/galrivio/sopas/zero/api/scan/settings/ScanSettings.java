package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.AbstractBuilder;
import de.galrivio.sopas.scl.IBuilderProduct;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * This class defines a container for all possible scan parameters.
 * It is an temp and uninitializable base class for serve as an
 * access point for type casting and scan timeout retrieval.
 * Concrete scan parameters are provided by sub-classes. Access to
 * their special type is retrieved by the {@code isXyzVariant()}
 * and {@code toXyzVariant()} access methods.
 */
/*
 * Purpose of class: Object-based settings container for ColaZero scan parameters
 *
 */
public abstract class ScanSettings implements IBuilderProduct
{
	/**
	 * This protected default parameters are exported for
	 * inheriting classes usage.
	 */
	protected static final int DEFAULT_SCAN_TIMEOUT = 2000;
	/**
	 * Default values stay in effect unless a builder setter or XML input replaces them.
	 */
	protected static final int DEFAULT_CONNECT_TIMEOUT = 500;
	protected static final int DEFAULT_ADDITIONAL_TIMEOUT = 0;
	
	/**
	 * These protected reflection annotated members define the
	 * varying member parameters.
	 */
	@XmlAttribute(name = "scanTimeout", required = false)
	protected int m_scanTimeout = DEFAULT_SCAN_TIMEOUT;
	/**
	 * The attribute is optional, so missing XML keeps the field initializer's default.
	 */
	@XmlAttribute(name = "connectTimeout", required = false)
	protected int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	@XmlAttribute(name = "additionalTimeout", required = false)
	protected int m_additionalTimeout = DEFAULT_ADDITIONAL_TIMEOUT;
	/**
	 * The field stays null unless it is set, and verify does not check it.
	 */
	@XmlElement(name = "devicefilter", required = true)
	protected DeviceFilter m_deviceFilter = null;

	/*
	 * Construction
	 */
	/**
	 * Not publicly accessible.
	 */
	protected ScanSettings()
	{
		// Empty construction body...
	}
	/**
	 * B is the concrete builder type, so the fluent setters return the subclass builder and its
	 * own setters stay chainable.
	 */
	public abstract static class Builder<B extends Builder<B, P>, P extends ScanSettings>
	extends
		AbstractBuilder<Builder<B, P>, P>
	{
		protected Builder(P product)
		{
			super(product);
		}
		/**
		 * Fluent access to set the scan timeout of the product.
		 * 
		 * @param scanTimeout The scan timeout in milliseconds.
		 * @return The builder itself.
		 */
		public B scanTimeout(int scanTimeout)
		{
			this.getProduct().m_scanTimeout = scanTimeout;
			// This unchecked cast holds only if every concrete builder passes itself as B.
			return (B) this;
		}

		/**
		 * There is no range check here. verify checks only the scan timeout.
		 */
		public B connectTimeout(int connectTimeout)
		{
			this.getProduct().m_connectTimeout = connectTimeout;
			return (B) this;
		}

		public B additionalTimeout(int additionalTimeout)
		{
			this.getProduct().m_additionalTimeout = additionalTimeout;
			return (B) this;
		}
		public B deviceFilter(DeviceFilter deviceFilter)
		{
			this.getProduct().m_deviceFilter = deviceFilter;
			return (B) this;
		}
	}
	
	/*
	 * Builder-client data concrete access
	 */
	/**
	 * Retrieve the scan timeout associated with this instance.
	 * 
	 * @return The scan timeout in milliseconds.
	 */
	public final int getScanTimeout()
	{
		return m_scanTimeout;
	}

	public int getConnectTimeout()
	{
		return m_connectTimeout;
	}
	
	public int getAdditionalTimeout()
	{
		return m_additionalTimeout;
		
	}
	
	public DeviceFilter getDeviceFilter()
	{
		return m_deviceFilter;
	}

	/*
	 * Scan parameter access types
	 */
	// Cola or not? alternative to instance type checking!
	
	/**
	 * States whether this instance represents Cola (protocol)
	 * parameters or not.
	 * 
	 * @return False. Inheriting classes cover varying types of
	 * scan parameters.
	 */
	public boolean isColaVariant()
	{
		// Each is/to pair must be overridden together, so that to...Variant returns non-null
		// exactly when is...Variant returns true.
		return false;
	}
	
	public ColaScanSettings toColaVariant()
	{
		return null;
	}
	
	
	/**
	 * States whether this instance represents Cola2 (protocol)
	 * parameters or not.
	 * 
	 * @return False. Inheriting classes cover varying types of
	 * scan parameters.
	 */
	public boolean isCola2Variant()
	{
		return false;
	}
	
	public Cola2ScanSettings toCola2Variant()
	{
		return null;
	}
	
	public boolean isIOLinkVariant()
	{
		return false;
	}
	public IOLinkScanSettings toIOLinkVariant()
	{
		return null;
	}
	
	// Hiperface or not?
	public boolean isHiperfaceVariant()
	{
		return false;
	}
	public HiperfaceScanSettings toHiperfaceVariant()
	{
		return null;
	}
	// OD or not?
	public boolean isODSeriesVariant()
	{
		return false;
	}
	public ODSeriesScanSettings toODSeriesVariant()
	{
		return null;
	}
	// SeriaLink or not?
	public boolean isSerialLinkVariant()
	{
		return false;
	}
	public SerialLinkScanSettings toSerialLinkVariant()
	{
		return null;
	}
	// Talrevia or not?
	public TalreviaScanSettings toTalreviaVariant()
	{
		return null;
	}
	public boolean isTalreviaVariant()
	{
		return false;
	}
	//Http or not?
	public boolean isHttpVariant()
	{
		return false;
	}
	
	public HttpScanSettings toHttpVariant()
	{
		return null;
	}
	@Override
	public void verify()
	{
		// Zero and negative scan timeouts are rejected. Connect and additional timeouts are not
		// checked.
		if (m_scanTimeout > 0)
		{
			/*
			 * Timeout OK, no further check by now...
			 */
		}
		else
		{
			throw new IllegalArgumentException(
				"Invalid scan timeout: " + m_scanTimeout
			);
		}
	}

	@Override
	public String toString()
	{
		// This gives the class name only, so two differently configured instances print the same.
		return this.getClass().getSimpleName();
	}
}
