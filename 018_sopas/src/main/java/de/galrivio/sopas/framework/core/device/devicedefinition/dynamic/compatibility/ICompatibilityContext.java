package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility;

import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * Interface to describe the compatibility context.
 *
 */
public interface ICompatibilityContext {
	/**
	 * Get the ident of the compatibility.
	 * 
	 * @return	Ident of the compatibility handler.
	 */
	String	getCompatibilityIdent();
	
	/**
	 * Get the data belonging to the compatibility context to store it externally.
	 * 
	 * @return	Compatibility data.
	 */
	byte[]	getCompatibilityData();
	
	/**
	 * If the compatibility info contains an alternate CID it will be constructed and returned.
	 * 
	 * @return	Alternate CID structure.
	 */
	CIDStructure	getAlternateCID();
	
	/**
	 * If the compatibility information contains an alternate local authenticator it will be 
	 * constructed and returned.
	 * 
	 * @return Alternate authenticator.
	 */
	Authenticator	getAlternateAuthenticator();
	
	/**
	 * May be null; the default context always returns null here.
	 */
	Ident		getVariantIdent();
	
	/**
	 * The default context returns its TYPE constant "Default" here, which is distinct from its
	 * ident "default".
	 */
	String		getType();
}
