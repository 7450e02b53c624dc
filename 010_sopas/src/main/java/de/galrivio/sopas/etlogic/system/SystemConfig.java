package de.galrivio.sopas.etlogic.system;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Summary of all settings for a single system which have to be saved on the controller.
 */
public class SystemConfig
{

	final private Ident m_systemIdent;
	final private List<SlotConfig> m_slotConfigs;

	/**
	 * Private so that instances come only from the Builder.
	 */
	private SystemConfig(Ident ident)
	{
		this.m_systemIdent = ident;
		this.m_slotConfigs = new ArrayList<SlotConfig>();
	}

	/**
	 * Appends slots in call order. Duplicate slot ids are not rejected here.
	 */
	public void addSlotConfig(SlotConfig config)
	{
		m_slotConfigs.add(config);
	}

	public Ident getSystemIdent()
	{
		return this.m_systemIdent;
	}

	public List<SlotConfig> getSlotConfigurations()
	{
		// Read-only view. It reflects slots added later through addSlotConfig.
		return Collections.unmodifiableList(this.m_slotConfigs);
	}

	/**
	 * Builder-class for SystemConfig objects.
	 */
	public static class Builder
	{

		private SystemConfig m_product;

		/**
		 * Creates a builder with the given systemIdent.
		 * @param ident The systemident for the system configuration. 
		 */
		public Builder(Ident ident)
		{
			m_product = new SystemConfig(ident);

		}

		/**
		 * Set the slot-configurations for the system configuration.<p>
		 * Note that all slot configurations are add to the system. It is not important, if
		 * the call of <code>slots</code> is called once or repeated.
		 * @param slots The slot configurations for the system.
		 * @return the builder itself.
		 */
		public Builder slots(SlotConfig... slots)
		{
			// Repeated calls append, so slot order follows the order of the calls.
			for (SlotConfig l_slotConfig : slots)
			{
				m_product.addSlotConfig(l_slotConfig);
			}
			return this;
		}

		/**
		 * @return the generated system configuration. 
		 */
		public SystemConfig build()
		{
			return this.m_product;
		}

	}

}
