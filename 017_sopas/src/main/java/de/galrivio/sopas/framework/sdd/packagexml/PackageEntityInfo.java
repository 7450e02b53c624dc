/*
 * Holds one package entity: its Ident, a property map, a library map, resource info and an
 * extended info map. The constructor keeps the given map references without copying them, so later
 * changes by the caller show through the lookups.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Map;

public class PackageEntityInfo
{
	/**
	 * Key and service names shared with other code; nothing in this class reads them.
	 */
	public static final String SERVICENAME_EXTENDED_SCAN			= "ExtendedScan";
	public static final String EXT_DEVICE_COMPATIBILITYFILTER		= "CompatibilityFilter";   
	public static final String EXT_DEVICE_FIRMWAREDOWNLOAD			= "FirmwareDownload";
	public static final String EXT_FIRMWAREDOWNLOAD_COMMUNITCATIONSERVER = "CommunicationServer";
	public static final String EXT_DEVICE_SOFTSENSOR  				= "SoftSensor";

	private final Ident							m_ident;
	private final Map<String,String>			m_properties;
	private final Map<String,String>			m_library;
	private final Map<String,Object>		    m_extendedInfoMap;
	private final ResourceInfo					m_resourceInfo;

	public PackageEntityInfo(Ident						ident, 
							 Map<String,String>			properties,
							 Map<String,String>			library, 
							 ResourceInfo				resourceInfo,
							 Map<String,Object>			extendedInfoMap)
	{
		m_ident = ident;
		m_properties = properties;
		m_library = library;
		m_resourceInfo = resourceInfo;
		m_extendedInfoMap = extendedInfoMap;
	}

	public Ident getIdent()
	{
		return m_ident;
	}

	/**
	 * Returns null for a name absent from the map. If the constructor was given a null map, every
	 * lookup on it throws NullPointerException.
	 */
	public String getProperty(String propertyName)
	{
		return m_properties.get(propertyName);
	}
	
	public ResourceInfo getResourceInfo()
	{
		return m_resourceInfo;
	}

	public String getLibraryEntry(String beanName)
	{
		return m_library.get(beanName);
	}
	
	public Object getExtendedInfo(String name)
	{
		return m_extendedInfoMap.get(name);
	}
}
