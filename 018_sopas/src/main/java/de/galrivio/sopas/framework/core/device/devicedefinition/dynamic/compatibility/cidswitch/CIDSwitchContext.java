package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.cidswitch;

import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * A compatibility context that contains a switched Command DB.<br/>
 * This is the 'CIDSwitch' compatibility type.
 **/
public class CIDSwitchContext implements ICompatibilityContext
{
	/** A type keyword for identifying this compatibility type. */
	public static final String TYPE = "CIDSwitch"; //$NON-NLS-1$

	/** The name of the sub-node containing the switch's identifier. */
	public static final String NODE_CIDSWITCH = "CIDIdent"; //$NON-NLS-1$
	
	/** The name of the attribute that contains the switch's identification string. */
	public static final String ATTR_IDENT = "Ident"; //$NON-NLS-1$

	private Authenticator m_alternateAuthenticator;
	private CIDStructure m_alternateCID;
	private String m_compatibilityIdent;
	
    /**
     * Creates a new CIDSwitchContext.
     *  
     * @param ident		Context ident.
     * @param newCID	Command DB.
     * @param newAuthenticator	Authenticator for access to the command DB.
     */
	public CIDSwitchContext(String ident, CIDStructure newCID, Authenticator newAuthenticator)
	{
		// All three values are stored unchecked. equals and hashCode call methods on the ident, so
		// a null ident makes them throw NullPointerException.
		m_compatibilityIdent = ident;
		m_alternateCID = newCID;
		m_alternateAuthenticator = newAuthenticator;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getCompatibilityIdent() 
    {
		return m_compatibilityIdent;
	}

	/**
	 * {@inheritDoc}
	 */
	public CIDStructure getAlternateCID()
    {
		return m_alternateCID;
	}

	/**
	 * {@inheritDoc}
	 */
	public Authenticator getAlternateAuthenticator()
    {
		return m_alternateAuthenticator;
	}
	
	/**
	 * Returns <code>null</code> because the CIDSwitchContext does not need additional data.
	 */
	public byte [] getCompatibilityData()
    {
		return null;
	}
    
    /**
     * Compares two compatibility contexts by checking their identifiers.
     *
     * @see Object#equals (java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Equality depends on the ident only. Any ICompatibilityContext with an equal ident counts
        // as equal, whatever its type, CID or authenticator.
        if (obj instanceof ICompatibilityContext)
        {
            String l_otherIdent = ((ICompatibilityContext)obj).getCompatibilityIdent();
            return getCompatibilityIdent().equals(l_otherIdent);
        }

        return super.equals(obj);
    }
    
    /**
     * Returns a hash code independent from the alternate command database.
     *
     * @see Object#hashCode ()
     */
    public int hashCode()
    {
        // Uses the same single field as equals, so equal contexts hash alike.
        return getCompatibilityIdent().hashCode();
    }

	/**
	 * {@inheritDoc}
	 */
	public String getType()
    {
		return TYPE;
	}

	/**
	 * {@inheritDoc}
	 */
	public Ident getVariantIdent() 
    {
	    return null;
    }

}
