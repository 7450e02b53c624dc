package de.galrivio.sopas.framework.sudd.vid.hooks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains information about hook functions.
 */
public class HookInfo {
	
	// Specify Hook Keys
	public static final String DEVICE_ADDED = "DeviceAdded";
	public static final String DEVICE_REMOVED = "DeviceRemoved";
	public static final String BEGIN_DOWNLOAD_ALL = "BeginDownloadAll";
	public static final String FINISH_DOWNLOAD_ALL = "FinishDownloadAll";
	public static final String ON_UPDATE_CONFIGURATION = "OnUpdateConfiguration";
	public static final String BACKGROUND_ACTIVITY = "BackgroundActivity";
	public static final String SAVE_PERMANENT = "SavePermanent";
	
	private final String m_className;
	private final Map<String, Object> m_properties;
	
	/**
	 * Creates ne object containing a specified hook function information.
	 * @param className
	 *    the className associated with the hook.
	 * @param properties
	 *    the hookfunction properties the hook is specified with.
	 */
	@SuppressWarnings("synthetic-access")
	public HookInfo(String className, Map<String, Object> properties) {
		// properties must not be null, because the copy below throws NullPointerException for it.
		// className is kept as given.
		m_className = className;
		
		// copy the given property map to have a private copy and protect it against unwanted modifications.
		Map<String, Object> l_privateCopy = new HashMap<>(properties);
		// Because the map is a private, read-only copy, getProperties() can return it directly.
		// Writes through the returned map throw UnsupportedOperationException, and later changes
		// to the caller's map do not show up here.
		m_properties = Collections.unmodifiableMap(l_privateCopy);
	}
	
	/**
	 * Returns the class name associated with the hook function.
	 * @return
	 *    the class name.
	 */
	public String getClassName() {
		return m_className;
	}
	
	/**
	 * Returns the properties the hook is initialized with.
	 * @return
	 *    the properties as immutable map.
	 */
	public Map<String, Object> getProperties() {
		return m_properties;
	}
	
	/**
	 * Implements the toString() method for debugging purposes.
	 */
	@Override
	public String toString() {
		return new StringBuilder("[HookInfo ClassName=\"")
			.append(this.m_className)
			.append("\", Properties=")
			.append(this.m_properties)
			.append("]")
			.toString();
	}
	
	/**
	 * Uses the same two fields as equals, so equal infos hash alike. m_properties is never null
	 * after construction, so only the class name check can take the null branch.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int l_result = 1;
		l_result = prime * l_result + ((m_className == null) ? 0 : m_className.hashCode());
		l_result = prime * l_result + ((m_properties == null) ? 0 : m_properties.hashCode());
		return l_result;
	}

	/**
	 * Requires the exact same runtime class, so a plain HookInfo never equals a
	 * SavePermanentHookInfo with the same class name and properties.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HookInfo l_other = (HookInfo) obj;
		if (m_className == null) {
			if (l_other.m_className != null)
				return false;
		} else if (!m_className.equals(l_other.m_className))
			return false;
		if (m_properties == null) {
			if (l_other.m_properties != null)
				return false;
		} else if (!m_properties.equals(l_other.m_properties))
			return false;
		return true;
	}
}
