package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Container class to collect parse status information when parsing a specific hook element.
 */
class HookContext implements IPropertyContext {

	/** Contains the class name this function refers to. */
	protected final String m_className;
	
	/** Contains the hook properties. */
	protected Map<String, Object> m_properties = new HashMap<>();
	
	/**
	 * Creates a hook context.
	 * @param className
	 *    the class name associated to this hook function.
	 */
	public HookContext(String className) {
		super();
		this.m_className = className;
	}
	
	/**
	 * Creates and initializes a hook info object from this context.
	 * The out of this call is specified to be unmodifiable.
	 * @return
	 * 	  the set up hook info object.
	 */
	HookInfo createHookInfo() {
		// The wrapper is a read-only view of this context's map. HookInfo copies it again, so a
		// later putProperty on this context does not reach the created info.
		return new HookInfo(m_className, Collections.unmodifiableMap(m_properties));
	}

	
	@Override
	public boolean containsProperty(String ident) {
		return m_properties.containsKey(ident);
	}

	@Override
	public void putProperty(String ident, String value) {
		// Overwrites without a check. PropertiesHandler rejects duplicate idents before calling
		// this.
		m_properties.put(ident, value);
	}

}
