/*
 * Adds device variables, given by name, to a datalogger configuration in a background device task
 * and reports the outcome in a message box. doWork looks up each name on the core device and puts
 * it into either the success list or the failure list of a Result. The result handler built in the
 * constructor then compares the success count with the number of requested names to choose an
 * info, warning or error box. An exception that escapes doWork shows the error box instead.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks;

import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Device Task for adding variables to the datalogger configuration
 *
 *
 */
public class AddItemsToDataloggerTask extends DeviceTask<AddItemsToDataloggerTask.Result> {
	/**
	 * Outcome of one run: every name that doWork handles lands in exactly one of the two lists.
	 */
	static class Result {
		List<String> m_successList = new ArrayList<String>();
		List<String> m_failList = new ArrayList<String>();
	}

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AddItemsToDataloggerTask.class);
	/**
	 * Passed only to the success info box through silent(...); the warning and error boxes carry
	 * no such id.
	 */
	private static final String SILENT_ID = "AddItemsToDataloggerSuccess";
	private final IMutableLoggerConfiguration m_loggerConfiguration;
	private final Collection<String> m_itemNames;

	/**
	 * Constructor
	 *
	 * @param device					 - IETDevice that represents the device
	 * @param itemNames					- Collection of strings containing the names of the variables to be added
	 * @param configuration				- IMutableLoggerConfiguration that represents the current datalogger
	 */
	public AddItemsToDataloggerTask(final IETDevice device, final Collection<String> itemNames, final IMutableLoggerConfiguration configuration) {
		// The handler is an anonymous class created inside the super call, before this object
		// exists, so it reads the constructor parameters itemNames and device rather than the
		// fields.
		super(device, RES.getString("AddItemsToDataloggerTask.title"),
				false,
				new IResultHandler<AddItemsToDataloggerTask.Result>() {
					@Override
					public void handleResult(final Result result) {
						String l_dialogTitle = RES.getString("AddItemsToDataloggerTask.title");

						MessageBoxContent l_mbc;

						// The branch is chosen by the success count against the requested count:
						// with 5 names, 5 added gives info, 3 added gives the warning with 3 and
						// 2, and 0 added gives the error. With an empty collection 0 equals 0, so
						// the info branch is taken.
						if (result.m_successList.size() == itemNames.size()) {
							// Success
							l_mbc = MessageBoxContent.InfoBuilder.create().dialogTitle(l_dialogTitle)
									.title(RES.getString("AddItemsToDataloggerTask.success.title"))
									.message(RES.getMessage("AddItemsToDataloggerTask.success.message", result.m_successList.size()))
									.silent(SILENT_ID).build();
						} else if (result.m_successList.size() > 0 && result.m_successList.size() < itemNames.size()) {
							// Success with Warning
							l_mbc = MessageBoxContent.WarningBuilder.create().dialogTitle(l_dialogTitle)
									.title(RES.getString("AddItemsToDataloggerTask.warning.title"))
									.message(RES.getMessage("AddItemsToDataloggerTask.warning.message", result.m_successList.size(),
											result.m_failList.size())).build();
						} else {
							// only failures
							l_mbc = MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dialogTitle)
									.title(RES.getString("AddItemsToDataloggerTask.error.title"))
									.message(RES.getString("AddItemsToDataloggerTask.error.message")).build();
						}

						device.getMessageBoxHandler().handleAndWait(l_mbc);
					}

					@Override
					public void handleException(final Exception exception, final boolean isCancelled) {
						// Error popup
						device.getMessageBoxHandler().handleAndWait(MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("AddItemsToDataloggerTask.title"))
								.title(RES.getString("AddItemsToDataloggerTask.error.title"))
								.message(RES.getString("AddItemsToDataloggerTask.error.message")).build());
					}
				});

		m_itemNames = itemNames;
		m_loggerConfiguration = configuration;
	}

	@Override
	protected Result doWork() throws Exception {
		Result l_result = new Result();

		// With no configuration or an unavailable device, every name is reported as failed, which
		// the handler turns into the error box for a non-empty list.
		if (m_loggerConfiguration == null || !getDevice().isAvailable()) {
			// Cancel if no datalogger configuration is available or if no device is available
			l_result.m_failList.addAll(m_itemNames);
			return l_result;
		}

		ICoreDevice l_coreDevice = getDevice().getCoreDevice();

		// For each variable
		for (String l_itemName : m_itemNames) {
			// getVariable is called outside the try, so an exception it throws is not handled per
			// item; it ends doWork and reaches handleException.
			IDAVariable l_variable = l_coreDevice.getVariable(l_itemName);
			if (l_variable != null) {
				// A failing addVariable only marks that name as failed, and the loop goes on with
				// the remaining names.
				try {
					// add it to the config
					m_loggerConfiguration.addVariable(l_coreDevice, l_variable);
					l_result.m_successList.add(l_itemName);
				} catch (Exception e) {
					l_result.m_failList.add(l_itemName);
				}
			} else {
				l_result.m_failList.add(l_itemName);
			}
		}

		return l_result;
	}

}
