package de.galrivio.sopas.etlogic.tasks.gooffline;

import static de.galrivio.sopas.etlogic.tasks.common.MessageOption.YES;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent.QuestionBuilder;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/** Validation handler for {@link GoOfflineTask}. */
class GoOfflineValidationHandler implements IValidationHandler {
	/** Resource driver for external texts. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(GoOfflineValidationHandler.class);

	/** The message box handler. */
	private final IMessageBoxHandler m_messageBoxHandler;

	/** The device for which the ValidationHandler is called. */
	private final IETDevice m_device;

	/** Determines if the user should confirm the operation. */
	private final boolean m_confirm;

	/** Ctor.
	 * @param messageBoxHandler the {@link IMessageBoxHandler} used by the task
	 * @param device the device the task is called for
	 * @param confirm if the user must confirm the config operation
	 */
	GoOfflineValidationHandler(final IMessageBoxHandler messageBoxHandler,
			final IETDevice device, final boolean confirm) {
		this.m_messageBoxHandler = messageBoxHandler;
		this.m_device = device;
		this.m_confirm = confirm;
	}

	/**
	 * Without confirm the task always proceeds. Otherwise a question with no cancel button and YES
	 * preselected is shown, and only an explicit YES returns true. Any other answer, including
	 * null, stops the task.
	 */
	@Override
	public final boolean isValid() throws InterruptedException {
		if (!m_confirm) {
			return true;
		}

		final QuestionBuilder l_builder = QuestionBuilder.create();
		l_builder.hideCancel();
		l_builder.defaultOption(YES);

		l_builder.dialogTitle(RES.getString("GoOfflineTask.title"));

		// If not synchron use the "not sync" silent key and texts
		if (!this.m_device.isSynchron()) {
			l_builder.silent("device.go.offline.notsync", YES);
			l_builder.title(RES.getString("question.go.offline.notsync.title"));
			l_builder.message(RES.getMessage("question.go.offline.notsync.message", this.m_device.getLabel()));
		} else {
			l_builder.silent("device.go.offline", YES);
			l_builder.title(RES.getString("question.go.offline.title"));
			l_builder.message(RES.getMessage("question.go.offline.message", this.m_device.getLabel()));
		}

		final MessageBoxContent l_messageBoxContent = l_builder.build();
		if (m_messageBoxHandler.handleAndWait(l_messageBoxContent) == YES) {
			return true;
		}
		return false;
	}

}
