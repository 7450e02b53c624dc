/*
 * Warns, in one message box, about several devices whose windows could not be opened, which the
 * resource keys describe as missing drivers. showErrorOnOpen builds one "name(location)" line per
 * device, inserts the text into a localized warning and shows it through an FXMessageBoxHandler
 * owned by the given window.
 */
package de.galrivio.sopas.et.common;

import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

import javafx.stage.Window;

public class MultipleDevicesErrorHandler {
	final static ResourceDriver RES = ResourceDriver.getResourceDriver(MultipleDevicesErrorHandler.class);

	private final List<IETDevice> m_devices;

	public MultipleDevicesErrorHandler(final List<IETDevice> devices) {
		m_devices = devices;
	}

	/**
	 * Displays an error message about missing device drivers.
	 */
	public void showErrorOnOpen(final Window owner) {

		// For two devices the argument reads "A(loc1)\nB(loc2)\n". An empty list still shows the
		// warning, just with no device lines.
		final StringBuilder l_missingDevices = new StringBuilder();
		for (final IETDevice l_device : m_devices) {
			l_missingDevices.append(l_device.getIdent().getName() +
			                      "(" + l_device.getLocationName() + ")\n");
		}

		final MessageBoxContent l_messageBoxContent =
			MessageBoxContent.WarningBuilder.create().dialogTitle(RES.getString("OpenMultipleDeviceWindowsTask.warning.dlgtitle")).title(RES.getMessage("OpenMultipleDeviceWindowsTask.driversmissing.title")).message(RES.getMessage("OpenMultipleDeviceWindowsTask.driversmissing.message", l_missingDevices)).build();

		final FXMessageBoxHandler l_messageboxHandler = new FXMessageBoxHandler(owner);
		l_messageboxHandler.handle(l_messageBoxContent);
	}

}
