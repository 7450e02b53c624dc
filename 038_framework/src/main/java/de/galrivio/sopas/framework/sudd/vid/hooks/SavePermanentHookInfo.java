package de.galrivio.sopas.framework.sudd.vid.hooks;

import de.galrivio.sopas.framework.common.UserLevel;

import java.util.Map;

/**
 * Extends the hook information by the minimum user level required for the save permanent hook.
 */
public final class SavePermanentHookInfo extends HookInfo {
	
	/**
	 * Set only in the constructor. It takes part in equals and hashCode in addition to the base
	 * fields.
	 */
	private UserLevel m_minUserLevel;
	
	/**
	 * Creates an object containing the {@link UserLevel} and a hook function information.
	 * @param className
	 *    the className associated with the hook.
	 * @param minUserLevel
	 *    the minimum user level to be set When using the {@link HookInfo#SAVE_PERMANENT} Hook.
	 * @param properties
	 *    the hookfunction properties the hook is specified with.
	 */
	public SavePermanentHookInfo(String className, UserLevel minUserLevel, Map<String, Object> properties) {
		super(className, properties);
		m_minUserLevel = minUserLevel;
	}
	
	/**
	 * Returns the minimum user level to be set for write operations for {@link HookInfo#SAVE_PERMANENT} hooks.
	 * @return
	 *    the minimum User Level to be set.
	 */
	public UserLevel getMinUserLevel() {
		return m_minUserLevel;
	}
	
	
	/**
	 * Builds on the base hash, so infos that are equal in class name, properties and user level
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = super.hashCode();
		l_result = l_prime * l_result + ((m_minUserLevel == null) ? 0 : m_minUserLevel.hashCode());
		return l_result;
	}
	
	
	/**
	 * Class name, properties and the same runtime class are checked by the base class first. The
	 * user level is compared only when those match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SavePermanentHookInfo)) {
			return false;
		}
		
		if (super.equals(obj)) {
			if (m_minUserLevel.equals(((SavePermanentHookInfo)obj).m_minUserLevel)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
}
