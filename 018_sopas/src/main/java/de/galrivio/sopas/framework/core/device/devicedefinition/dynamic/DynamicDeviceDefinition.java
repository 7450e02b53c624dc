package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.IAuthenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.DefaultCompatibility;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation for a DynamicDeviceDefinition.
 */
public abstract class DynamicDeviceDefinition 
	extends DeviceDefinition
	implements IDynamicDeviceDefinition
{
	/**
	 * Normal constructor.
	 */
	public DynamicDeviceDefinition(String deviceName, String instanceName, int subIndex)
	{
		super(deviceName, instanceName, subIndex);
	}

	/**
	 * Initializes the new dynamic device definition.
	 */
	@Override
	public void initialize(LegacyDeviceObject device) 
	{
		// This must run before the proxy is built, because the proxy wraps the authenticator it
		// sets up. The call below is made on super because this class's getAuthenticator0 returns
		// the proxy, which is still null here.
		super.initialize(device);
		
		// wrap the inherited authenticator in a proxy, so it can be exchanged at runtime
		m_authenticatorProxy = new AuthenticatorProxy2(super.getAuthenticator0());
	}
	
    /**
     * Terminates the device definition.
     */
    @Override
    public void terminate()
    {
        // After this, getAuthenticator0 returns null and setAlternateAuthenticator throws
        // NullPointerException.
        super.terminate();

        // release everything
        m_authenticatorProxy = null;
    }
	
	/**
	 * Allow access to the proxy.
	 */
	@Override
	public IAuthenticator getAuthenticator0()
	{
		// Null before initialize and after terminate.
		return m_authenticatorProxy;
	}

	/**
	 * Sets an alternate authenticator.
	 */
	public boolean setAlternateAuthenticator(IAuthenticator newAuthenticator)
	{
		// hand this call over to the proxy object, which switches its internal 
		// secondary authenticator
		return m_authenticatorProxy.setSecondaryAuthenticator(newAuthenticator);
	}

	/**
	 * Gives access to the authenticator proxy object.
	 */
	private AuthenticatorProxy2 m_authenticatorProxy;

    /////////////////////////////////////////////////////////////////////////
    ///// COMPATIBILITY
    /////////////////////////////////////////////////////////////////////////
    
    private ICompatibilityContext m_preparedContext;
    
    /**
	 * Caches the compatibility context; a null context means the default compatibility.
	 */
	@Override
	public void prepareCompatibility(ICompatibilityContext context)
	{
		if (context == null)
		{
			// A null context maps to the default, so after any call isPreparedForCompatibility
			// returns true.
			m_preparedContext = DefaultCompatibility.getInstance();
		}
		else
		{
			m_preparedContext = context;
		}
	}
	
	/**
	 * Returns the incompatible bindings after <code>prepareCompatibility(ICompatibilityContext)</code>
	 * was called.
	 */
	@Override
	public Map<Object, Object> getCompatibilityConflicts()
	{
		// Always an empty read-only map, whatever context was prepared.
		return Collections.unmodifiableMap(new HashMap<Object, Object>());
	}
	
	/**
	 * Checks if the compatibility functionality has been prepared.
	 */
	@Override
	public boolean isPreparedForCompatibility()
	{
		if (m_preparedContext != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing in this implementation.
	 */
	@Override
	public void switchToCompatibility()
	{
	}
	
    /**
     * @see IDynamicDeviceDefinition#getCompatibilityContext()
     */
    @Override
    public ICompatibilityContext getCompatibilityContext()
    {
        // This field starts as the default compatibility and is not assigned anywhere in this
        // class. prepareCompatibility stores into m_preparedContext instead.
        return m_compatibilityContext;
    }
    
    /**
     * The current compatibility context.
     */
    private ICompatibilityContext m_compatibilityContext = DefaultCompatibility.getInstance();
    
}
