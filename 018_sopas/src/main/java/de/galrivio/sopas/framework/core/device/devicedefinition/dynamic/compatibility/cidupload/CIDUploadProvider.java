/*
 * Contributes no compatibility context on any path. getContext looks up the device's communicator
 * and logs an error when it is missing, but returns null either way. createContext always returns
 * null, and isTypeSupported rejects every type, so this provider never matches a stored context.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.cidupload;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.DynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.IDynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compatibility provider for uploading the CID from the device.<br/>
 * It currently yields no context and supports no context type.
 */

public class CIDUploadProvider implements ICompatibilityProvider
{
	private static final Logger LOG = Logger.getLogger(CIDUploadProvider.class.getName());	

	// --- Interface ICompatibilityProvider -------------------------------------------------------------------	
	// ----------------------------------------------------------------------------------------
	// provider functions
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public ICompatibilityContext getContext(DynamicDeviceDefinition p_dd, IProgressListener p_listener) 
	{
		ICompatibilityContext l_context = null;
        
		// p_dd must be non-null, or this line throws a NullPointerException before any logging
		// happens.
		ICommunicator2 l_communicator = p_dd.getDevice().getCommunicator2();
		
		// Both branches end with null: the early return here, or the untouched l_context below.
		if(l_communicator == null)
		{
			LOG.log(Level.SEVERE, "Error Uploading the CID from the Device because Communicator or ScanData not available.");
			return null;
		}
			
		return l_context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ICompatibilityContext createContext(IDynamicDeviceDefinition p_dd, String p_type, String p_ident, byte[] p_data, Ident p_variantIdent) 
	{
		// All arguments are ignored, so this method yields null even for a non-null ident.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTypeSupported(String p_type) 
	{
		// Every type string, null included, is reported as unsupported.
		return false;
	}
}
