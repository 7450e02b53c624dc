package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;
import de.galrivio.sopas.framework.sudd.vid.hooks.SavePermanentHookInfo;
import de.galrivio.sopas.utils.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects the hooks of one Hooks element, keyed by the HookInfo constants rather than by the XML
 * node names. For example, node OnDeviceAdded is stored under DeviceAdded, while SavePermanent
 * keeps its name.
 */
class HookFunctionsContext {
	
	private static final Logger LOG = Logger.getLogger(HookFunctionsContext.class.getName());
	
	/** Contains the collected hooks while parsing the hook functions. */
	private Map<String, HookInfo> m_hookInfos = new HashMap<>();
	
	public HookFunctionsContext() {
		// nothing to do
	}
	
	/**
	 * Creates and initializes a hook functions info object from this set up hooks.
	 * The out of this call is specified to be unmodifiable.
	 * @return
	 * 	  the set up hook functions info object.
	 */
	public Map<String, HookInfo> createHookFunctionsInfo() {
		// The patch works on a copy, so m_hookInfos keeps what was parsed and repeated calls give
		// equal results.
		Map<String, HookInfo> l_hooksInfo = patchHookInfos(m_hookInfos);
		return Collections.unmodifiableMap(l_hooksInfo);
	}
	
	/**
	 * Accepts only the seven hook node names and throws for any other. A repeated node would
	 * replace the earlier entry, so the handlers call isHookDefined first.
	 */
	public void defineHook(String nodeName, HookInfo hookInfo) {
		Assert.evalAssertion(hookInfo != null);
		
		if (HookXml.NODE_ONDEVICEADDED.equals(nodeName)) {
			this.m_hookInfos.put(HookInfo.DEVICE_ADDED, hookInfo);
		} else if (HookXml.NODE_ONDEVICEREMOVED.equals(nodeName)) {
			this.m_hookInfos.put(HookInfo.DEVICE_REMOVED, hookInfo);
		} else if (HookXml.NODE_ONBEGINDOWNLOADALL.equals(nodeName)) {
			this.m_hookInfos.put(HookInfo.BEGIN_DOWNLOAD_ALL, hookInfo);
		} else if (HookXml.NODE_ONFINISHDOWNLOADALL.equals(nodeName)) {
			this.m_hookInfos.put(HookInfo.FINISH_DOWNLOAD_ALL, hookInfo);
		} else if (HookXml.NODE_ONUPDATECONFIGURATION.equals(nodeName)) {
			this.m_hookInfos.put(HookInfo.ON_UPDATE_CONFIGURATION, hookInfo);
		} else if (HookXml.NODE_BACKGROUNDACTIVITY.equals(nodeName)) {
			this.m_hookInfos.put(HookInfo.BACKGROUND_ACTIVITY, hookInfo);
		} else if (HookXml.NODE_SAVEPERMANENT.equals(nodeName)) {
			this.m_hookInfos.put(HookInfo.SAVE_PERMANENT, hookInfo);
		} else {
			throw new RuntimeException("Internal parser error.");
		}
	}
	

	/**
	 * Must recognise exactly the same node names as defineHook. An unknown name throws instead of
	 * returning false.
	 */
	public boolean isHookDefined(String nodeName) {
		if (HookXml.NODE_ONDEVICEADDED.equals(nodeName)) {
			return this.m_hookInfos.containsKey(HookInfo.DEVICE_ADDED);
		} else if (HookXml.NODE_ONDEVICEREMOVED.equals(nodeName)) {
			return this.m_hookInfos.containsKey(HookInfo.DEVICE_REMOVED);
		} else if (HookXml.NODE_ONBEGINDOWNLOADALL.equals(nodeName)) {
			return this.m_hookInfos.containsKey(HookInfo.BEGIN_DOWNLOAD_ALL);
		} else if (HookXml.NODE_ONFINISHDOWNLOADALL.equals(nodeName)) {
			return this.m_hookInfos.containsKey(HookInfo.FINISH_DOWNLOAD_ALL);
		} else if (HookXml.NODE_ONUPDATECONFIGURATION.equals(nodeName)) {
			return this.m_hookInfos.containsKey(HookInfo.ON_UPDATE_CONFIGURATION);
		} else if (HookXml.NODE_BACKGROUNDACTIVITY.equals(nodeName)) {
			return this.m_hookInfos.containsKey(HookInfo.BACKGROUND_ACTIVITY);
		} else if (HookXml.NODE_SAVEPERMANENT.equals(nodeName)) {
			return this.m_hookInfos.containsKey(HookInfo.SAVE_PERMANENT);
		} else {
			throw new RuntimeException("Internal parser error.");
		}
	}

	
	/**
	 * Tries to fit backward compatiblilty mechanism.
	 * If no save permanent hook is defined but the device removed hook refers to a <code>DeviceRemovedAction</code>,
	 * that hook is moved to the save permanent hook.
	 * @param original
	 *    Thhooks to be patches.
	 * @return
	 *    the patched (or notpatched) hooks.
	 */
	private Map<String, HookInfo> patchHookInfos(Map<String, HookInfo> original) {
		Map<String, HookInfo> l_patched = new HashMap<>(original);
		
		// Applies only when no SavePermanent hook was parsed, so an explicit one always takes
		// precedence.
		if (l_patched.get(HookInfo.SAVE_PERMANENT) == null) {
			LOG.log(Level.FINE, "Hook/SavePermanent not defined. Try to find a backward compatibiliy replacement");
			
			HookInfo l_drhInfo = l_patched.get(HookInfo.DEVICE_REMOVED);
			
			// Only this exact class name qualifies. Any other device removed hook is left
			// unchanged.
			if ((l_drhInfo != null) && (l_drhInfo.getClassName().equals("de.galrivio.sopas.devices.div05base.frontend.actions.hooks" +
					".DeviceRemovedAction"))) {
				LOG.log(Level.FINE, "Found a backward compatibiliy replacement and set it as Hook/SavePermanent");
				
				// the replacement can only be executed by an AuthorizedClient
				l_patched.put(HookInfo.SAVE_PERMANENT, new SavePermanentHookInfo(l_drhInfo.getClassName(), UserLevel.AUTHORIZEDCLIENT,
						l_drhInfo.getProperties()));
				
				// The hook is moved, not copied. Example: OnDeviceRemoved with that class and no
				// SavePermanent yields a SavePermanent entry at AUTHORIZEDCLIENT and no
				// DeviceRemoved entry.
				l_patched.remove(HookInfo.DEVICE_REMOVED);
			}
			
		}
		
		return l_patched;
	}
	
}
