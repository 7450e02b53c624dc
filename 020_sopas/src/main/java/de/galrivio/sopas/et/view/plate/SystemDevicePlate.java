/*
 * Shows a system device as a plate with the extra system-plate style class and a system-specific
 * context menu. A double click on a system whose model is in the CONFIGURED state first asks
 * whether to open its configuration. Otherwise the click is handled as for any device plate.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.systemconfig.OpenSystemConfigTask;
import de.galrivio.sopas.et.view.device.actions.DeviceContextMenu;
import de.galrivio.sopas.et.view.device.actions.SystemDeviceContextMenu;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.scene.input.MouseEvent;

public class SystemDevicePlate extends DevicePlate {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SystemDevicePlate.class);

	private static final String DEFAULT_STYLE_CLASS = "system-plate";

	private final IETSystem m_system;

	public SystemDevicePlate(IETSystem system) {
		super(system);

		m_system = system;

		getStyleClass().add(DEFAULT_STYLE_CLASS);
	}

	@Override
	protected DeviceContextMenu createContextMenu() {
		return new SystemDeviceContextMenu(this);
	}

	@Override
	protected void handleDoubleClick(MouseEvent mouseEvent) {
		// hasModelContext is checked first, so getModelContext is called only when a context
		// exists.
		if (m_system.hasModelContext() && m_system.getModelContext().getStateMachine().getCurrentState().equals(ModelState.CONFIGURED)) {

			DialogOption answer = MessageBox.QuestionBuilder.create()
					.owner(this)
					.dialogTitle(RES.getMessage("messagebox.question.opensystemconfig.dialogtitle", m_system.getLabel()))
					.message(RES.getString("messagebox.question.opensystemconfig.message"))
					.title(RES.getString("messagebox.question.opensystemconfig.title"))
					.build()
					.showModal();

			switch (answer) {
				case YES:
					IGlobalTaskManager taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
					// The task is queued on the application-wide task manager rather than run
					// here, and the plate's window is its owner.
					taskManager.enqueue(new OpenSystemConfigTask(getScene().getWindow(), m_system));
					break;
				case CANCEL:
					break;
				// CANCEL does nothing, while any answer other than YES or CANCEL falls back to the
				// normal device double-click handling.
				default:
					super.handleDoubleClick(mouseEvent);
					break;
			}
		} else {
			super.handleDoubleClick(mouseEvent);
		}
	}
}
