package de.galrivio.sopas.framework.common.repository.packageinfo;

/**
 * Fixed set of constants, as the constructor is private; identity is the key string.
 */
public class EntityType
{
	/**
	 * Entity type specifying all possible entity types.
	 */
	public static final EntityType ALL = new EntityType("ALL");
	public static final EntityType COMMSERVER = new EntityType("CommunicationServer");
	public static final EntityType DEVICEOBJECT = new EntityType("DeviceObject");
	public static final EntityType FIRMWAREDOWNLOAD = new EntityType("FirmwareDownload");
	public static final EntityType FILEFORMAT = new EntityType("FileFormat");

	private final String m_key;

	
	private EntityType(String key)
	{
		m_key = key;
	}

	/**
	 * Returns all concrete entity types.
	 * This does <b>not</b> include {@link EntityType#ALL}.
	 * @return the entity types
	 */
	public static EntityType[] getTypes()
	{
		// A new array on every call, so callers may change it freely; new constants must be added
		// here, and ALL stays excluded.
		EntityType[] l_types =
			{
			DEVICEOBJECT,
			COMMSERVER,
			FIRMWAREDOWNLOAD,
			FILEFORMAT
			};
		return l_types;
	}

	/**
	 * Equality and hashing both use only the key, so they stay consistent for map and set lookups.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof EntityType)
		{
			return m_key.equals(((EntityType)obj).m_key);
		}
		return false;
	}

	public int hashCode()
	{
		return m_key.hashCode();
	}
        
	public String toString()
	{
		return "[EntityType: "+m_key+"]";
	}
}
