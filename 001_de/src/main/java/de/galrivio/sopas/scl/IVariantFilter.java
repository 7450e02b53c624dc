package de.galrivio.sopas.scl;

/**
 * This is an optional argument to 
 * @see DeviceFactory#buildMethodDevice(IDANode, DeviceIdent, 
 * de.galrivio.sopas.scl.Settings, java.util.Map, IVariantFilter)
 * <p>
 * It can be supplied to limit the potentially large runtime model of the variables, methods, etc. that a Cola and/or 
 * SOPASair device may need. Note that even when filtering, the generation of languages bindings from within the given 
 * package (e.g. @see {@link LanguageBindingGenerator}) may still create complete runtime models, though.
 * <p>
 * Providing an implementation of the filter that accepts all variant, etc. is equivalent to not providing a filter at all.
 * <p>
 */
public interface IVariantFilter 
{
	/**
	 * This method is called for every variant that needs to be evaluated.
	 * <p>
	 * Implementations are expected to return <code>true</code> for those variants which shall be included, and
	 * <code>false</code> for the variants that shall be filtered out. 
	 * <p>
	 * @param pathToVariant Colon separated path ot the given variant (e.g. /CFG/LUA:IOD3_RingBuffer)
	 * @return
	 */
	boolean accept(String pathToVariant);
}
