package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

/**
 * Declares constants for hook functions mapping.
 *
 */
class HookXml {

	/** the node representing the list of available hooks. */
	static final String NODE_HOOKS = "Hooks";
	
	/** the node representing the associated hook element of the device added hook. */ 
	static final String NODE_ONDEVICEADDED = "OnDeviceAdded";
	
	/** the node representing the associated hook element of the device removed hook. */ 
	static final String NODE_ONDEVICEREMOVED = "OnDeviceRemoved";
	
	/** the node representing the associated hook element of the begin download all hook. */ 
	static final String NODE_ONBEGINDOWNLOADALL = "OnBeginDownloadAll";
	
	/** the node representing the associated hook element of the finish download all hook. */ 
	static final String NODE_ONFINISHDOWNLOADALL = "OnFinishDownloadAll";
	
	/** the node representing the associated hook element of the update configuration hook. */ 
	static final String NODE_ONUPDATECONFIGURATION = "OnUpdateConfiguration";
	
	/** the node representing the associated hook element of the background activity hook. */ 
	static final String NODE_BACKGROUNDACTIVITY = "BackgroundActivity";
	
	/** the node representing the associated hook element of the save permanent hook. */ 
	static final String NODE_SAVEPERMANENT = "SavePermanent";
	
	/** the attribute to define the class name of the hook. */
	static final String ATTR_CLASSNAME = "ClassName";
	
	/** the attribute to define the minimum user level for the execution of the save permanent hook. */
	static final String ATTR_MIN_USERLEVEL = "MinUserLevel";
	
	/** the property tag for hook function initialization. */
	static final String NODE_PROPERTY = "Property";
	
	/** the attribute name of the id of a property (used in <code>Property</code> tags as name). */
	static final String ATTR_IDENT = "Ident";
	
	/** the attribute name of the value of a property. */
	static final String ATTR_VALUE = "Value";
	
}
