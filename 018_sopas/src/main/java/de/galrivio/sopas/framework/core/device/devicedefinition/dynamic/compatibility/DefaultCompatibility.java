/*
 * Fallback compatibility context, handed out as one lazily created shared instance, which
 * CompatibilityManager uses when no provider returns a context. It reports the ident "default" and
 * the type "Default", and returns null for the alternate CID, alternate authenticator,
 * compatibility data and variant ident.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility;

import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * Default compatibility is just a dummy with the standard definitions.
 *
 */
public final class DefaultCompatibility implements ICompatibilityContext {
	/** Type constant. */
	public	static final String		TYPE = "Default";
	private static ICompatibilityContext	ms_instance = null;
	
	/**
	 * Get singleton instance.
	 * @return The instance of this singleton.
	 */
	public static synchronized ICompatibilityContext getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one instance;
		// the private constructor blocks any other construction.
		if (ms_instance == null) {
			ms_instance = new DefaultCompatibility();
		}
		
		return ms_instance;
	}
	
	private DefaultCompatibility() {
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ICompatibilityContext) {
			// Equality goes by compatibility ident, so any context reporting "default" equals this
			// one; a null ident from the other context gives false.
			String l_otherIdent = ((ICompatibilityContext)obj).getCompatibilityIdent();
			
			return getCompatibilityIdent().equals(l_otherIdent);
		}
		
		// Objects that are not compatibility contexts fall back to identity comparison.
		return super.equals(obj);
	}
	
	public int hashCode() {
		// The hash is built from the same ident that equals compares, which keeps the two
		// consistent.
		return getCompatibilityIdent().hashCode();
	}
		
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext#getCompatibilityIdent()
	 */
	public String getCompatibilityIdent() {
		return "default";
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext#getAlternateCID()
	 */
	public CIDStructure getAlternateCID() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext#getAlternateAuthenticator()
	 */
	public Authenticator getAlternateAuthenticator() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext#getCompatibilityData()
	 */
	public byte[] getCompatibilityData() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext#getType()
	 */
	@Override
	public String getType() {
		return TYPE;
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext#getVariantIdent()
	 */
	@Override
	public Ident getVariantIdent() {
		return null;
	}
}
