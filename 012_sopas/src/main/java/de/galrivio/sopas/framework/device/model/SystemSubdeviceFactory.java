/*
 * Builds the core device for a system subdevice whose description comes from a CID snippet read
 * through the SDD access, then wires it to its helpers. One description provider feeds both the
 * description and the communicator factory. The parent device lends its class loader and model
 * executor and is handed to the variable and file writers. The core device is created first, the
 * helpers then receive it through setters, and initializeSubdevice runs last, once all of them are
 * ready.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.device.communicator.CommunicatorFactory;
import de.galrivio.sopas.framework.device.communicator.ICommunicatorFactory;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.provider.DescriptionCache;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.descriptionprovider.CIDSnippetDescriptionProvider;

import java.io.IOException;

public class SystemSubdeviceFactory {

	// Methods
	// ---------------------------------------------------------------------
	public static ICoreDevice createDevice(
			IZASddAccess ssdAccess,
			String cidSnippetPath,
			Ident ident,
			Long uid,
			DescriptionCache descriptionCache, // not used here
			IMethodCaller methodCaller,
			ICoreDevice parentDevice) throws IOException, ZAException {

			
		// will be used for all access to the scdd
		DescriptionProvider l_dp = new CIDSnippetDescriptionProvider(ssdAccess, cidSnippetPath);

		// The description is read once and reused for the authenticator's user level definition
		// and for the item factory.
		IDeviceDescription l_description = l_dp.getDescription(null, null);
		
		ICommunicatorFactory l_communicatorFactory = new CommunicatorFactory(l_dp);
		
		// create core device for systemic subdevice
		CoreDevice l_coreDevice = new CoreDevice(DriverType.IDEFIX, ident, uid, null, parentDevice.getDeviceClassLoader(), l_communicatorFactory, parentDevice.getDeviceModelExecutor());

		ISclRefreshManager    l_refreshManager           = new SclRefreshManager(l_coreDevice);
		CoreAuthenticator     l_coreAuthenticator        = new CoreAuthenticator(l_description.getUserLevelDefinition());
		SystemSubdeviceVariableWriterImpl l_systemSubdeviceVariableWriter = new SystemSubdeviceVariableWriterImpl(parentDevice);
		SystemSubdeviceFileWriter l_fileWriter           = new SystemSubdeviceFileWriter(parentDevice);

		// The method caller is bound to the new device before the item factory that receives it is
		// built.
		methodCaller.setCoreDevice(l_coreDevice);
		CoreConditionManager l_conditionManager = new CoreConditionManager();

		// Setting of all circular dependency references
		l_coreAuthenticator        .setCoreDevice(l_coreDevice);
		l_systemSubdeviceVariableWriter.setCoreDevice(l_coreDevice);
		l_fileWriter               .setCoreDevice(l_coreDevice);

		ICoreItemFactory l_itemFactory = new CoreItemFactory(l_description, l_systemSubdeviceVariableWriter, l_fileWriter, methodCaller, l_coreDevice);
		ICidProvider l_cidProvider = new SubDeviceCidSnippetProvider(cidSnippetPath, ssdAccess);
		// Must follow the setCoreDevice calls so that the components it receives already point
		// back to this device.
		l_coreDevice.initializeSubdevice(l_itemFactory, l_refreshManager, l_coreAuthenticator, l_conditionManager, l_cidProvider);
		
		l_coreDevice.setLocationName(""); // no location for system subdevices
		return l_coreDevice;
	}
}
