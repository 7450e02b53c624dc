package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.scl.ConnectionFactory;

/**
 * Delegate class for {@link ConnectionFactory} as in SCL, but keeping the explicitly typed description provider.
 */
/* package */class SclConnectionFactory extends ConnectionFactory
	{
		/**
		 * The same provider passed to super, kept with its concrete type so callers need no cast
		 * from the base factory's provider.
		 */
		private final MultiDescriptionProvider m_multiDescriptionProvider;

		/**
		 * @param descriptionProvider A {@link MultiDescriptionProvider} which contains the device descriptions.
		 */
		SclConnectionFactory(MultiDescriptionProvider descriptionProvider)
		{
			super(descriptionProvider);
			m_multiDescriptionProvider = descriptionProvider;
		}

		MultiDescriptionProvider getMultiDescriptionProvider()
		{
			return m_multiDescriptionProvider;
		}
	}
