package de.galrivio.sopas.etlogic.tasks.multiconfig;

import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfiguration;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

final class CloneConfigurationTask extends DeviceTask<Void> {

	//TODO replace method names with meta data from IDM
	private static final String METHOD_NAME_CLONE_CONFIGURATION = "mjCloneJob";

	//TODO replace method parameter names with meta data from IDM
	private static final String METHOD_ARG_ID = "id";

	//TODO replace result parameter names with meta data from IDM
	private static final String METHOD_RES_MESSAGE = "message";

	private final IDFXConfiguration m_configuration;

	CloneConfigurationTask( IETDevice device, IResultHandler<Void> resultHandler, IDFXConfiguration configuration )
	{
		super( device, "Remove configuration", resultHandler );
		m_configuration = configuration;
	}

	@Override
	protected Void doWork() throws Exception
	{
		// This only works for configurations created as Configuration. Any other implementation
		// throws ClassCastException here, before the device is called.
		int l_id = ( (Configuration)m_configuration ).getId();

		//call on the device model executor and wait for the result
		IDANode l_ret = getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait( () ->
		{
			// This runs on the device model executor. The calling thread waits for the clone
			// method to finish.
			IDADevice l_device = getDevice().getCoreDevice();
			IDAMethod l_methodCloneJob = l_device.getMethod( METHOD_NAME_CLONE_CONFIGURATION );

			//fill the argumentData
			IDANode l_args = l_methodCloneJob.createArgs();
			// The device argument is a Short, so the int id is converted before it is set.
			l_args.getChild( METHOD_ARG_ID ).setNumber( DAUtils.convertNumber( l_id, Short.class ) );

			//invoke on the device
			return l_methodCloneJob.invoke( l_args );
		} );

		//decode the result
		if( l_ret.getChild( METHOD_RES_MESSAGE ).getChoice().getValue() != 0 ) //TODO add better result handling
		{
			// Any nonzero message choice fails the task with this exception instead of returning.
			throw new Exception( "Error removing the configuration." );
		}
		// The task has no result value, so success always yields null.
		return null;
	}
}
