package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

/**
 * Deifnes a parse context which can handle properties.
 */
interface IPropertyContext {
	/**
	 * Queries the context for the specified property.
	 * @param ident
	 *    the name if the specified property.
	 * @return
	 *    <code>true</code> if the property ist already set.
	 */
	boolean containsProperty(String ident);
	
	/**
	 * Applies a property to the context.
	 * @param ident
	 *    the name if the specified property.
	 * @param value
	 *    the value if the specified property.
	 */
	void putProperty(String ident, String value);
}
