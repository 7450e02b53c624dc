package de.galrivio.sopas.etlogic.system;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Representation of all information stored on the controller for a single slot.<p>
 * Contains all static connection information (i.e. the information necessary to connect
 * to the devices on the particular slot)
 */
public class SlotConfig
{

	private static final Logger LOG = Logger.getLogger(SlotConfig.class.getName());

	/**
	 * An unassigned slot keeps these defaults, so the slot id, ident and serial number getters
	 * return empty values rather than null.
	 */
	private boolean m_assigned = false;
	private String m_slotId = "";
	private Ident m_ident = new Ident("","");
	private String m_serialNumber = "";

	/**
	 * Stays null for an unassigned slot or an assigned one built without settings; getSettingsXml
	 * then returns an empty string.
	 */
	private SlotSettings m_settings = null;



	/**
	 * Private so that instances come only from the Builder or from create.
	 */
	private SlotConfig()
	{
	}

	/**
	 * Shows whether or not a device is assigned to this slot
	 * @return true if a device is assigned to this slot
	 */
	public boolean isAssigned()
	{
		return this.m_assigned;
	}

	private void setAssigned(boolean assigned)
	{
		this.m_assigned = assigned;
	}

	/**
	 * Gets the unique identifier for the slot. The slot ids in the SystemConfig have to be distinct.
	 * @return The unique id for the slot.
	 */
	public String getSlotId()
	{
		return this.m_slotId;
	}

	private void setSlotId(String slotId)
	{
		this.m_slotId = slotId;
	}

	/**
	 * If the slot is assigned to a device, the m_ident-variable is set.<p>
	 * If the slot is not assigned the m_ident-variable is empty.
	 * @return The Ident representation for the device on the slot.
	 */
	public Ident getIdent()
	{
		return this.m_ident;
	}

	private void setIdent(Ident ident)
	{
		this.m_ident = ident;
	}

	/**
	 * If the slot is assigned to a device, the m_serialNumber-variable is set.<p>
	 * If the slot is not assigned the m_serialNumber-variable is empty.
	 * @return The (unique) serialnumber of the device on the slot.
	 */
	public String getSerialNumber()
	{
		return this.m_serialNumber;
	}

	private void setSerialNumber(String serialNumber)
	{
		this.m_serialNumber = serialNumber;
	}

	/**
	 * @return The possible settings for the slot.
	 */
	public SlotSettings getSettings()
	{
		return this.m_settings;
	}

	/**
	 * @return The settings as XML-String.
	 */
	public String getSettingsXml()
	{
		// The result is the empty string both when there are no settings and when marshalling
		// fails, so callers cannot tell the two cases apart by the result.
		String l_settingsXml = "";
		if (this.m_settings != null)
		{
			try
			{
				// A new Marshaller is made on every call, while the JAXBContext is shared through
				// SlotSettingsContext.
				Marshaller l_settingsMarshaller = SlotSettingsContext.getContext().createMarshaller();
				StringWriter l_writer = new StringWriter();
				l_settingsMarshaller.marshal(this.m_settings, l_writer);
				l_settingsXml = l_writer.toString();

			}
			catch (JAXBException e)
			{
				// The failure is only logged and is not rethrown.
				LOG.log(Level.SEVERE, "Failed to create settingsXml from settings object: " + e.getMessage());
			}
		}
		return l_settingsXml;
	}
	private void setSettings(SlotSettings settings)
	{
		this.m_settings = settings;

	}

	/**
	 * Create an (assigned) SlotConfig out of a device.
	 * @param slotId The id for the generated slot
	 * @param device The device, which should be assigned to the slot
	 * @return a SlotConfig representing the slot with assigned device
	 */
	public static SlotConfig create(String slotId, IScannedDevice device)
	{
		// Throws IllegalArgumentException when the device has null settings or a negative
		// additional timeout. The hub address is copied into the settings' own list.
		SlotSettings l_slotSettings = new SlotSettings.Builder(device.getSettings())
				.additionalTimeout(device.getScanResult()
						.getScanSettings().getAdditionalTimeout())
				.hubAddress(device.getHubAddress())
				.build();
		// The slot must be created as assigned, because ident, serialNumber and settings throw on
		// an unassigned builder.
		return new Builder(slotId, true)
				.ident(device.getDeviceIdent())
				.serialNumber(device.getSerialNumber())
				.settings(l_slotSettings)
				.build();
	}

	/**
	 * Builder for SlotConfig-instances.
	 */
	public static class Builder
	{

		/**
		 * Every builder call changes this one instance and build returns it as is. Calls made
		 * after build still change the returned SlotConfig, and repeated build calls return the
		 * same object.
		 */
		final private SlotConfig m_product = new SlotConfig();

		/**
		 * Create an unassigned slot builder with no slot-ID set
		 */
		public Builder()
		{
			this("");
		}

		/**
		 * Create an unassigned slot builder with the given Slot ID 
		 * @param slotId The id for the slot. 
		 */
		public Builder(String slotId)
		{
			this(slotId, false);
		}

		/**
		 * Create a (un)assigned slot builder with the given Slot ID 
		 * @param slotId The id for the slot. 
		 * @param isAssigned If the slot is assigned to a device
		 */
		public Builder(String slotId, boolean isAssigned)
		{
			// The assigned flag is fixed at construction, and every setter below checks it.
			m_product.setSlotId(slotId);
			m_product.setAssigned(isAssigned);
		}

		/**
		 * @param serialNumber the serial number to set the new slot to
		 * @return the builder itself.
		 * @see Builder#ident(String, String)
		 * @see Builder#ident(IDeviceIdent)
		 * @see Builder#settings(String)
		 * @see Builder#settings(SlotSettings)
		 */
		public Builder serialNumber(String serialNumber)
		{
			// Only assigned slots take a serial number. An unassigned slot keeps the empty
			// default.
			if (m_product.isAssigned())
			{
				m_product.setSerialNumber(serialNumber);
			}
			else
			{
				throw new IllegalArgumentException("Unable to set SerialNumber to a non assigned slot!");
			}
			return this;
		}

		/**
		 * @param deviceIdent the ident of the device to be assigned to the new slot
		 * @return the builder itself.
		 * @see Builder#ident(String, String)
		 * @see Builder#ident(IDeviceIdent)
		 * @see Builder#settings(String)
		 * @see Builder#settings(SlotSettings)
		 */
		public Builder ident(IDeviceIdent deviceIdent)
		{
			if (m_product.isAssigned())
			{
				// Only name and version are taken, into a new Ident, so the passed object is not
				// kept.
				m_product.setIdent(new Ident(deviceIdent.getName(), deviceIdent.getVersion()));
			}
			else
			{
				throw new IllegalArgumentException("Unable to set Ident for a non assigned slot!");
			}
			return this;
		}

		/**
		 * @param name the deviceName to be assigned to the new slot
		 * @param version the deviceVersion to be assigned to the new slot
		 * @return the builder itself.
		 * @see Builder#ident(String, String)
		 * @see Builder#ident(IDeviceIdent)
		 * @see Builder#settings(String)
		 * @see Builder#settings(SlotSettings)
		 */
		public Builder ident(String name, String version)
		{
			// This resolves to ident(IDeviceIdent), which copies name and version again into a
			// fresh Ident.
			return ident(new Ident(name, version));
		}

		/**
		 * @param settings the settings to be assigned to the new slot 
		 * @return the builder itself.
		 * @see Builder#ident(String, String)
		 * @see Builder#ident(IDeviceIdent)
		 * @see Builder#settings(String)
		 * @see Builder#settings(SlotSettings)
		 */
		public Builder settings(SlotSettings settings)
		{
			if (m_product.isAssigned())
			{
				m_product.setSettings(settings);
			}
			else
			{
				throw new IllegalArgumentException("Unable to set Settings for a non assigned slot!");
			}
			return this;
		}

		/**
		 * @param settingsXml the settings to be assigned to the new slot in XML form
		 * @return the builder itself.
		 * @see Builder#ident(String, String)
		 * @see Builder#ident(IDeviceIdent)
		 * @see Builder#settings(String)
		 * @see Builder#settings(SlotSettings)
		 * @throws JAXBException if required (un-)marshaller could not be created or the marshalling failed
		 */
		public Builder settings(String settingsXml) throws JAXBException
		{
			if (m_product.isAssigned())
			{
				// The XML is read through a StAX reader so that the factory flags below apply to
				// unmarshalling.
				Unmarshaller l_settingsUnmarshaller = SlotSettingsContext.getContext().createUnmarshaller();
				// Parse without DTDs and external entities
				XMLInputFactory l_inputFactory = XMLInputFactory.newInstance();
				l_inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				l_inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				try
				{
					// Delegates to settings(SlotSettings), which repeats the assignment check.
					return settings((SlotSettings) l_settingsUnmarshaller.unmarshal(
							l_inputFactory.createXMLStreamReader(new StringReader(settingsXml))));
				}
				catch (XMLStreamException e)
				{
					// Stream reader errors are wrapped so that callers only have to handle
					// JAXBException.
					throw new JAXBException(e);
				}
			}
			else
			{
				throw new IllegalArgumentException("Unable to set Settings for a non assigned slot!");
			}

		}

		/**
		 * Builds the {@link SlotConfig}-instance.
		 * @return the {@link SlotConfig}-instance
		 */
		public SlotConfig build()
		{
			return m_product;
		}

	}

}
