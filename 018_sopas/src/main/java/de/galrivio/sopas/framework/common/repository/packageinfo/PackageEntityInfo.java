package de.galrivio.sopas.framework.common.repository.packageinfo;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Map;

/**
 * Holds one entity's description; the maps are stored as given, not copied, so later changes by
 * the creator show through.
 */
public class PackageEntityInfo
{

	// the name of the compatibility filter extension
	public static final String EXT_DEVICE_COMPATIBILITYFILTER = "CompatibilityFilter";

	// the name of the firmware download extension
	public static final String EXT_DEVICE_FIRMWAREDOWNLOAD = "FirmwareDownload";

	// the name of the communication server extension
	public static final String EXT_FIRMWAREDOWNLOAD_COMMUNITCATIONSERVER = "CommunicationServer";

	// the name of the Ext-Device-Softsensor bean
    public static final String EXT_DEVICE_SOFTSENSOR = "SoftSensor";
    
	// the name of the extended scan service
	public static final String SERVICENAME_EXTENDED_SCAN = "ExtendedScan";
	
	private final EntityType m_type;							//type of this entity
	private final Ident m_ident;								///< ident of this entity
	private final Map<String, String> m_properties;				///< Map of all properties
	private final Map<String, String> m_library;				///< Map of all library entries by bean name
	private final Map<String, Object> m_extendedInfoMap;		///< Map of extended information by name
	private final ResourceInfo m_resourceInfo;		///< Holds resource information

	/**
	 * @param type the entity type
	 * @param ident the identification
	 * @param properties the properties retrieved from the entities
	 * @param library the resource library with symbolic names
	 * @param resourceInfo the resource information
	 * @param extendedInfoMap the extended information
	 */
	public PackageEntityInfo(EntityType type,
                                 Ident ident,
			Map<String, String> properties,
			Map<String, String> library,
			ResourceInfo resourceInfo,
                                 Map<String, Object> extendedInfoMap)
	{
		// Arguments are stored unchecked; a null map fails only on the first lookup through it.
		m_type = type;
		m_ident = ident;
		m_properties = properties;
		m_library = library;
		m_resourceInfo = resourceInfo;
		m_extendedInfoMap = extendedInfoMap;
	}
	



	/**
	 * returns the entity type
	 * @return type
	 */
	public EntityType getType()
	{
		return m_type;
	}
	
	/**
	 * return the ident
	 * @return ident
	 */
	public Ident getIdent()
	{
		return m_ident;
	}
	
	public String getProperty(String propertyName)
	{
		// Null when the property is absent.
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
		// Null for unknown names; values are untyped and callers must cast them.
		return m_extendedInfoMap.get(name);
	}
}
