package de.galrivio.sopas.etlogic.tasks.multiconfig;

import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfiguration;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

/**
 * Task for removing a configuration from the device.
 *
 */
final class RemoveConfigurationTask extends DeviceTask<Void> {
	private final static String METHOD_NAME_REMOVE_CONFIGURATION = "mjRemoveJob";
	private final static String METHOD_ARG_ID = "id";
	private final static String METHOD_RES_MESSAGE = "message";

	private final IDFXConfiguration m_configuration;

	/**
	 * Creates an instance of this class.
	 *
	 * @param device
	 *            A reference to the device.
	 * @param resultHandler
	 *            A reference to the result handler.
	 * @param configuration
	 *            The configuration.
	 */
	RemoveConfigurationTask(IETDevice device, IResultHandler<Void> resultHandler, IDFXConfiguration configuration) {
		super(device, "Remove configuration", resultHandler);
		m_configuration = configuration;
	}

	@Override
	protected Void doWork() throws Exception {
		// The configuration must be a Configuration instance; only its id is sent.
		int l_id = ((Configuration) m_configuration).getId();

		// Invoke the method
		IDANode l_ret = getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
			IDADevice l_device = getDevice().getCoreDevice();
			IDAMethod l_method = l_device.getMethod(METHOD_NAME_REMOVE_CONFIGURATION);

			// Prepare node for remove command
			IDANode l_args = l_method.createArgs();
			// The device method takes the id as a Short.
			l_args.getChild(METHOD_ARG_ID).setNumber(DAUtils.convertNumber(l_id, Short.class));

			return l_method.invoke(l_args);
		});

		// A message choice of 0 means success; any other value fails the task with an exception.
		if (l_ret.getChild(METHOD_RES_MESSAGE).getChoice().getValue() != 0) {
			throw new Exception("Error removing the configuration.");
		}

		// Returns always null
		return null;
	}
}
