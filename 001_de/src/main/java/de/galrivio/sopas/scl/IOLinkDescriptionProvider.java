package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.iolink.ExplicitIOLinkMapping;
import de.galrivio.sopas.scl.iolink.ExplicitMappingHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

/**
 * {@link DescriptionProvider} that delegates to another provider and additionally loads the
 * explicit IO-Link mapping of the described device.
 */
public class IOLinkDescriptionProvider extends de.galrivio.sopas.scl.DescriptionProvider implements IIOLinkDescriptionProvider
{
	/**
	 * The logger is named after the interface, not this class.
	 */
	private static final Logger LOG = Logger.getLogger(IIOLinkDescriptionProvider.class.getName());
	private static final String EXPLICIT_MAPPING_FILE = "IOLinkMapping";
	/**
	 * Loaded at most once; it stays null while no mapping file could be read or parsed.
	 */
	private ExplicitIOLinkMapping m_mapping;
	private de.galrivio.sopas.scl.DescriptionProvider m_delegate;
    
	public IOLinkDescriptionProvider(final DescriptionProvider delegate)
	{
		m_delegate = delegate;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.scl.DescriptionProvider#getDescription(de.galrivio.sopas.scl.IDeviceInfo, de.galrivio.sopas.scl.ISDDReader)
	 */
	@Override
	public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException
	{
		// The description itself always comes from the delegate; this class only adds the mapping.
		IDeviceDescription l_desc = m_delegate.getDescription(deviceInfo, sddReader);
		
		// A null description is passed through without trying to load a mapping.
		if (l_desc == null)
		{
			return null;
		}
		
		// After a failed load the field is still null, so the next call tries again.
		if (m_mapping == null)
		{
			createMapping(l_desc);
		}
		
		return l_desc;
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.scl.IIOLinkDescriptionProvider#getMapping()
	 */
	@Override
	public ExplicitIOLinkMapping getMapping()
	{
		// TODO what if user requests the mapping without getDescription?
		return m_mapping;
	}
	
	/**
	 * Never throws; a missing or broken mapping file is logged and the device is used without a
	 * mapping.
	 */
	private void createMapping(IDeviceDescription devicedesc)
	{
		if (m_mapping != null)
		{
			return;
		}
		
		 // TODO properly handle sub-devices. At the moment a fixed set of properties is passed, which is used to load
		 // The IO-Link mapping file.
		List<Integer> l_emptyList = Collections.emptyList();
	
		InputStream l_mappingStream = null;
		
		try
		{
			// The fixed property name selects the mapping file; an empty list is passed as the
			// first argument.
			l_mappingStream = m_delegate.getMiscFileByPackageXmlProperty(l_emptyList, EXPLICIT_MAPPING_FILE);
		}
		catch (Exception e)
		{
			// do not fail when getting a null response - this is allowed.
			LOG.info("No mapping file available.");
		}
		
		// Reached both when the lookup threw and when it returned null.
		if (l_mappingStream == null)
		{
			// we can live without getting a mapping
			LOG.info("No mapping file available.");
			return;
		}
		else
		{
			try
			{
				m_mapping = ExplicitMappingHelper.createMapping(l_mappingStream);
			}
			catch (JAXBException e)
			{
				LOG.warning("Error while creating the mapping for IO-Link device: " + e.getMessage());
				return;
			}
			catch (IOException e)
			{
				LOG.warning("Error while creating the mapping for IO-Link device: " + e.getMessage());
				return;
			}
			finally
			{
				// The stream is closed in every case once parsing was attempted, whether it
				// succeeded or failed.
				try
				{
					if (l_mappingStream != null) {
						l_mappingStream.close();
					}
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
