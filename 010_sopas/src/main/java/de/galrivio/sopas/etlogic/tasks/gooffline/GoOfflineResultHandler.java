package de.galrivio.sopas.etlogic.tasks.gooffline;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent.ErrorBuilder;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/** Handles the results of a GoOfflineTask. */
final class GoOfflineResultHandler implements IResultHandler<Void> {
	/** Resource driver for external texts. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(GoOfflineResultHandler.class);

	/** The message box handler. */
	private final IMessageBoxHandler m_messageBoxHandler;
	/** The device for which the ResultHandler is called.*/
	private final IETDevice m_device;

	/** Ctor.
	 * @param messageBoxHandler the {@link IMessageBoxHandler} used by the task
	 * @param device the device the task is called for
	 */
	GoOfflineResultHandler(final IMessageBoxHandler messageBoxHandler, final IETDevice device) {
		this.m_messageBoxHandler = messageBoxHandler;
		this.m_device = device;
	}

	/**
	 * The task returns no value, so a successful run needs no handling here.
	 */
	@Override
	public void handleResult(final Void result) {
		// ignore
	}

	@Override
	public void handleException(final Exception exception, final boolean isCancelled) {
		// Shows an error box on every call, including cancelled runs, since isCancelled is not
		// consulted. The exception's localized message becomes the box title, and the device label
		// is filled into the message text.
		final MessageBoxContent l_messageBoxContent = ErrorBuilder
				.create()
				.dialogTitle(RES.getString("GoOfflineTask.title"))
				.title(exception.getLocalizedMessage())
				.message(RES.getMessage("GoOfflineTask.error", this.m_device.getLabel()))
				.build();
		m_messageBoxHandler.handle(l_messageBoxContent);
	}
}
