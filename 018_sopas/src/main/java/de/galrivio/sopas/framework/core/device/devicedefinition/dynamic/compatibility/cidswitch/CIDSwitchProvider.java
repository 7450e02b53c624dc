package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.cidswitch;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.DynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.IDynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This provider allows to switch to an alternate CID.<br/>
 * The context type that this provider can process is 'CIDSwitch'.
 **/
public class CIDSwitchProvider implements ICompatibilityProvider
{
	private static final Logger LOG = Logger.getLogger(CIDSwitchProvider.class.getName());	

	// --- Interface ICompatibilityProvider -------------------------------------------------------------------	
	
	/**
	 * Always returns null.
	 */
	public ICompatibilityContext getContext(DynamicDeviceDefinition p_dd, IProgressListener p_listener) 
	{
        // This provider never detects a context by itself. A CIDSwitch context only comes from
        // createContext with a stored ident.
        LOG.log(Level.WARNING, "Could not identify the compatible DD version for the connected device.");
        
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ICompatibilityContext createContext(IDynamicDeviceDefinition p_dd, String p_type, String p_ident, byte[] p_data, Ident p_variantIdent) 
	{
		// Only the ident is used. The type, data and variant ident are ignored, and p_dd must be a
		// DeviceDefinition or the cast throws ClassCastException here, outside buildContext's
		// catch.
		if (p_ident != null)
        {
            return this.buildContext(p_ident, (DeviceDefinition)p_dd);
        }
        else
        {
            LOG.log(Level.SEVERE, "Error loading Compatibility: Ident is null !");
            // deserial error
            return null;
        }
	}
	//---------------------------------------------------------------------------------------------
    
    /**
     * Build a new CIDSwitchContext instance bound to the device definition and its compatibility
     * which matches the specified compatibility ident.<br/>
     * 
     * The alternate context contains the alternate command database and the alternate communication
     * authentication data.<br/>
     *  
     * @param p_ident	Compatibility ident naming the alternate device definition class.
     * @param p_dd	The current device definition.
     * @return	New context, or null if none could be built.
     */
    private CIDSwitchContext buildContext(String p_ident, DeviceDefinition p_dd)
    {
        // The ident is used as-is to look up a class in the device's library. A null class means
        // no alternate definition exists for this ident.
        Class<?> l_ddClass = p_dd.getDevice().getLibraryClass(p_ident);
        if(l_ddClass != null)
        {
            try
            {
                // The alternate class must have a public (String, String, int) constructor.
                // Reflection unboxes the Integer passed for the int parameter.
                Constructor<?> l_constructor = l_ddClass.getConstructor(String.class, String.class, int.class);
                DeviceDefinition l_newDD = (DeviceDefinition)l_constructor.newInstance(
                        p_dd.getDeviceName(), p_dd.getInstanceName(), new Integer(p_dd.getSubIndex()));
                        
                // The alternate definition is initialised against the same device as the current
                // one, so its CID and authenticator are read only after this call.
                l_newDD.initAlternate(p_dd.getDevice()); 
                
                CIDStructure l_newCID = l_newDD.getCID();
                Authenticator l_newAuthenticator = (Authenticator)l_newDD.getAuthenticator();
                
                return new CIDSwitchContext(p_ident, l_newCID, l_newAuthenticator);                
            }
            catch (Exception ex)
            {
                // Any reflection, cast or initialisation failure is logged and turned into a null
                // context rather than propagated.
                LOG.log(Level.SEVERE, "Error instantiating the alternate deviceDefinition ", ex);
                return null;
            }
        }
        
        LOG.log(Level.WARNING, "No compatible DeviceDefinition found for {0}", p_ident);

        return null;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTypeSupported(String p_type) 
	{
		return CIDSwitchContext.TYPE.equals(p_type);
	}
}
