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
 * Task for updating the label of a configuration on the device.
 *
 */
final class UpdateConfigurationNameTask extends DeviceTask<Void> {
	private final static String METHOD_NAME_UPDATE_CONFIGURATION_LABEL = "mjUpdateJobLabel";
	private final static String METHOD_ARG_ID = "id";
	private final static String METHOD_ARG_LABEL = "label";
	private final static String METHOD_RES_MESSAGE = "message";

	private final IDFXConfiguration m_configuration;
	private final String m_newName;

	/**
	 * Creates an instance of this class.
	 *
	 * @param device
	 *            A reference to the device.
	 * @param resultHandler
	 *            A reference to the result handler.
	 * @param configuration
	 *            The configuration.
	 * @param newName
	 *            The new name for the configuration.
	 */
	UpdateConfigurationNameTask(IETDevice device, IResultHandler<Void> resultHandler,
			IDFXConfiguration configuration, String newName) {
		super(device, "Update configuration name", resultHandler);
		m_configuration = configuration;
		// The label is not checked here. ConfigurationManager rejects null and empty names before
		// it creates this task.
		m_newName = newName;
	}

	@Override
	protected Void doWork() throws Exception {
		// The configuration must be a Configuration instance, since its id selects the job to
		// rename.
		int l_id = ((Configuration) m_configuration).getId();

		// Invoke the method
		IDANode l_ret = getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
			IDADevice l_device = getDevice().getCoreDevice();
			IDAMethod l_method = l_device.getMethod(METHOD_NAME_UPDATE_CONFIGURATION_LABEL);

			// Prepare node for update command
			IDANode l_args = l_method.createArgs();
			// The id goes as a Short and the new label as a string, both in the same call.
			l_args.getChild(METHOD_ARG_ID).setNumber(DAUtils.convertNumber(l_id, Short.class));
			l_args.getChild(METHOD_ARG_LABEL).setString(m_newName);

			return l_method.invoke(l_args);
		});

		// A message choice of 0 means success; any other value fails the task with an exception.
		if (l_ret.getChild(METHOD_RES_MESSAGE).getChoice().getValue() != 0) {
			throw new Exception("Error updating the configuration.");
		}

		// Returns always null
		return null;
	}
}
