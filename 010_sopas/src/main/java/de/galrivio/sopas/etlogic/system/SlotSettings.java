package de.galrivio.sopas.etlogic.system;

import de.galrivio.sopas.scl.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Combining the settings of an assigned slot.<p>
 * Includes the {@link Settings} of the assigned device as well as settings relevant to the system controller.
 */
@XmlRootElement(name = "SlotSettings")
public class SlotSettings
{
	/**
	 * Zero means no time is added to the device's connection timeouts.
	 */
	private static final int DEFAULT_TIMEOUT = 0;

	/**
	 * JAXB writes these fields directly on unmarshal, which bypasses the range check in
	 * setAdditionalTimeout. Settings read from XML are therefore not checked against the
	 * non-negative rule.
	 */
	@XmlElement(name = "additionalTimeout", required = false)
	int m_additionalTimeout = DEFAULT_TIMEOUT;

	@XmlElement(name = "hubAddress", required = false)
	List<Integer> m_hubAddress = new ArrayList<Integer>();

	/**
	 * Marked required in the XML. The Builder rejects null, but the no-argument constructor leaves
	 * it null until unmarshalling fills it.
	 */
	@XmlElement(name = "sclSettings", required = true)
	Settings m_sclSettings = null;



	/**
	 * Needed by JAXB to create instances during unmarshalling.
	 */
	SlotSettings()
	{
	}

	private SlotSettings(Settings settings)
	{
		this.m_sclSettings = settings;
	}

	/**
	 * Get the additionalTimeout for the slot.<p>
	 * i.e. the additional time in seconds, which can be added to connection timeouts for the device
	 * @return the timeout in seconds
	 */
	public int getAdditionalTimeout()
	{
		return this.m_additionalTimeout;
	}

	private void setAdditionalTimeout(int timeout)
	{
		if (timeout < 0)
		{
			throw new IllegalArgumentException("Timeout must be gte 0!");
		}
		this.m_additionalTimeout = timeout;
	}

	/**
	 * Get the base {@link Settings} for the connection to the device assigned to this slot.
	 * @return The settings for the proxy connection
	 */
	public Settings getSclSettings()
	{
		return this.m_sclSettings;
	}

	/**
	 * Get the address of the devices hub, i.e. all hubs the device is attached to beginning
	 * with the root hub.<p>
	 * If the list is empty the device lies directly on the host.
	 * @return the address to the hub, the device is attached to
	 */
	public List<Integer> getHubAddress()
	{
		// Read-only view of the internal list. It reflects later changes made through the builder.
		return Collections.unmodifiableList(m_hubAddress);
	}

	private void setHubAddress(List<Integer> address)
	{
		// Replaces the contents instead of appending. The caller's list is not kept, so later
		// changes to it do not affect these settings.
		this.m_hubAddress.clear();
		this.m_hubAddress.addAll(address);
	}

	/**
	 * Builder class for SlotSettings
	 */
	public static class Builder
	{
		/**
		 * As with SlotConfig.Builder, build returns this same instance each time.
		 */
		final private SlotSettings m_product;

		/**
		 * Creates a builder and initializes all default values.
		 * @param settings The basic settings assigned to the controller for the device.
		 * 			These represent the settings, which will be applied to the device on connection
		 * 			Those must not be null!
		 * @throws IllegalArgumentException if <code>settings</code> are null
		 */
		public Builder(Settings settings)
		{
			if (settings == null)
			{
				throw new IllegalArgumentException("SlotSettings require settings. Settings is null.");
			}
			this.m_product = new SlotSettings(settings);
		}

		/**
		 * @param timeout additionalTimeout-value to set in the built slot configuration
		 * @return the builder itself
		 * @see SlotSettings#getAdditionalTimeout()
		 */
		public Builder additionalTimeout(int timeout)
		{
			this.m_product.setAdditionalTimeout(timeout);
			return this;
		}

		/**
		 * @param address address to the hub in the systemTree
		 * @return the builder itself
		 * @see SlotSettings#getHubAddress()
		 */
		public Builder hubAddress(List<Integer> address)
		{
			this.m_product.setHubAddress(address);
			return this;
		}

		/**
		 * Creates an instance of all <code>SlotSettings</code> set in this builder.
		 * @return SlotSettings with all information.
		 */
		public SlotSettings build()
		{
			return m_product;
		}
	}
}
