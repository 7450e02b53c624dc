/*
 * A hook context that also carries the parsed minimum user level, so that createHookInfo can build
 * a SavePermanentHookInfo.
 */
package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.sudd.vid.hooks.SavePermanentHookInfo;

/**
 * Context to parse a SavePermanent Hook.
 */
final class SavePermanentHookContext extends HookContext {

	private final UserLevel m_userLevel;
	
	public SavePermanentHookContext(String className, UserLevel userLevel) {
		super(className);
		m_userLevel = userLevel;
	}

	@Override
	SavePermanentHookInfo createHookInfo() {
		// The mutable map is passed as is, and the HookInfo constructor copies it.
		return new SavePermanentHookInfo(m_className, m_userLevel, m_properties);
	}


}
