package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.DynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.IDynamicDeviceDefinition;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * Interface to handle the construction of the compatibility information.
 *
 */
public interface ICompatibilityProvider {
	/**
	 * Create a compatibility response context.
	 * 
	 * @param dd				Dynamic device definition to get the CID struct from.
	 * @param progressListener	Listener to provide user feedback.
	 * @return	Compatibility response context.
	 */
	ICompatibilityContext	getContext(DynamicDeviceDefinition dd, IProgressListener progressListener);
	
	/**
	 * Create a compatibility context.
	 * 
	 * @param dd				Dynamic device definition.
	 * @param compatibilityIdent	Compatibility ident.
	 * @param type				Compatibility type.
	 * @param compatibilityData	Compatibility data to be restored.
	 * @param variantIdent		Variant ident.
	 * @return	Compatibility context.
	 */
	ICompatibilityContext createContext(IDynamicDeviceDefinition dd, String compatibilityIdent, String type, byte[] compatibilityData, Ident variantIdent);
	
	/**
	 * Check if the compatibility type is supported by this provider.
	 * 
	 * @param type	Compatibility type.
	 * @return	true if the provider supports this type or false otherwise.
	 */
	boolean	isTypeSupported(String type);
}
