package de.galrivio.sopas.etlogic.tasks.multiconfig;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

final class AddConfigurationTask extends DeviceTask<Number> {

	//TODO replace method names with meta data from IDM
	private static final String METHOD_NAME_ADD_CONFIGURATION = "mjAddJob";

	//TODO replace method parameter names with meta data from IDM
	private static final String METHOD_ARG_ADD_CONFIGURATION_LABEL = "label";

	//TODO replace result parameter names with meta data from IDM
	private static final String METHOD_RES_ID = "id";
	private static final String METHOD_RES_MESSAGE = "message";

	private final String m_configurationName;

	AddConfigurationTask( IETDevice device, IResultHandler<Number> resultHandler, String name )
	{
		super( device, "Add configuration", resultHandler );
		m_configurationName = name;
	}

	@Override
	protected Number doWork() throws Exception
	{
		// The device model is only touched on its executor. doWork blocks until the device method
		// returns its result node.
		IDANode l_ret = getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait( () ->
		{
			IDADevice l_device = getDevice().getCoreDevice();
			IDAMethod l_methodAddJob = l_device.getMethod( METHOD_NAME_ADD_CONFIGURATION );

			//fill the argumentData
			IDANode l_args = l_methodAddJob.createArgs();
			// The name is sent as given, with no check for null or empty.
			l_args.getChild( METHOD_ARG_ADD_CONFIGURATION_LABEL ).setString( m_configurationName );

			//invoke on the device
			return l_methodAddJob.invoke( l_args );
		} );

		//decode the result
		if( l_ret.getChild( METHOD_RES_MESSAGE ).getChoice().getValue() == 0 ) //TODO add better result handling
		{
			// This is reached only when the message choice is 0. Any other value makes doWork
			// return null, so result handlers must accept a null id.
			return l_ret.getChild( METHOD_RES_ID ).getNumber();
		}

		//TODO add better failure handling
		return null;
	}
}
