package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;

import java.util.Map;

/**
 * Receives the read-only hook map, keyed by the HookInfo constants, once the Hooks element has
 * ended.
 */
public interface IHooksParseContext {

	/**
	 * Method to store hooks info lists to the parent XML parser information.
	 * @param hooksInfo
	 *    the hooks infp appearing in XML files.
	 */
	void setHooksInfo(Map<String, HookInfo> hooksInfo);

}
