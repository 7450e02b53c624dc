package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URL;

/**
 * {@link DescriptionProvider} implementation for using a provided SDD.
 * @see {@link DeviceFactory}.
 *
 */
public final class SDDDescriptionProvider extends de.galrivio.sopas.scl.DescriptionProvider
{
	private final URL m_sdd;


	/**
	 * Constructor, sets a SDD for generating the description.
	 * @param sdd
	 */
	public SDDDescriptionProvider(final URL sdd)
	{
		// Checked before assignment, so m_sdd is never null.
		verifyDescriptionResourceNotNull(sdd);
		m_sdd = sdd;
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.scl.DescriptionProvider#getDescription(de.galrivio.sopas.scl.IDeviceInfo, de.galrivio.sopas.scl.ISDDReader)
	 */
	@Override
	public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sddReader) throws IOException
	{
		// Both arguments are ignored; the SDD is parsed again on every call and the first
		// description is returned.
		return createFromSDD(m_sdd).get(0);
	}
}
