package de.galrivio.sopas.etlogic.tasks.goonline;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.etlogic.modelcontext.ExtendedMatchingException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent.ErrorBuilder;
import de.galrivio.sopas.framework.device.communicator.CompatibilityException;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.net.SocketTimeoutException;

/**
 * Handles the results of a GoOnlineTask.
 */
class GoOnlineResultHandler implements IResultHandler<Void> {
	/** Resource driver for external texts. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(GoOnlineResultHandler.class);

	/**
	 * The message box handler.
	 */
	private final IMessageBoxHandler m_messageBoxHandler;
	/**
	 * The device for which the ResultHandler is called.
	 */
	private IETDevice m_device;

	/**
	 * Ctor.
	 *
	 * @param messageBoxHandler
	 *            the {@link IMessageBoxHandler} used by the task
	 * @param device
	 *            the device the task is called for
	 */
	GoOnlineResultHandler(final IMessageBoxHandler messageBoxHandler, final IETDevice device) {
		this.m_messageBoxHandler = messageBoxHandler;
		this.m_device = device;
	}

	@Override
	public void handleResult(final Void result) {
		// ignore
	}

	/**
	 * A cancelled run or a null exception shows nothing. Compatibility and login failures show
	 * fixed texts without details, while timeouts and every other exception attach the exception
	 * as details.
	 */
	@Override
	public void handleException(final Exception exception, final boolean isCancelled) {
		if (isCancelled) {
			return;
		}

		if (exception != null) {
			MessageBoxContent l_messageBoxContent = null;
			// The first matching branch wins, so the order matters if one of these exception types
			// extends another. The final else means every non-null exception gets a message box.
			if ((exception instanceof ExtendedMatchingException) || (exception instanceof CompatibilityException)) {
				// error: device not compatible
				l_messageBoxContent = ErrorBuilder
						.create()
						.dialogTitle(RES.getMessage("GoOnlineTask.title")) //$NON-NLS-1$
						.title(RES.getMessage("device.not.compatible.title", this.m_device.getLabel())) //$NON-NLS-1$
						.message(RES.getString("device.not.compatible.message")) //$NON-NLS-1$
						.build();
			} else if (exception instanceof DAAccessException) {
				// login failed:
				l_messageBoxContent = ErrorBuilder
						.create()
						.dialogTitle(RES.getMessage("GoOnlineTask.title")) //$NON-NLS-1$
						.title(RES.getString("login.failed.title")) //$NON-NLS-1$
						.message(RES.getMessage("login.failed.message", this.m_device.getLabel())) //$NON-NLS-1$
						.build();
			} else if (exception instanceof SocketTimeoutException) {
				// timeout error:
				l_messageBoxContent = ErrorBuilder
						.create()
						.dialogTitle(RES.getMessage("GoOnlineTask.title")) //$NON-NLS-1$
						.title(RES.getMessage("timeout.error.title")) //$NON-NLS-1$
						.message(RES.getMessage("timeout.error.message", this.m_device.getLabel())) //$NON-NLS-1$
						.details(exception).build();
			} else {
				// default: create a technical error message
				l_messageBoxContent = ErrorBuilder
						.create()
						.dialogTitle(RES.getMessage("GoOnlineTask.title")) //$NON-NLS-1$
						.title(RES.getMessage("unknown.error.title")) //$NON-NLS-1$
						.message(RES.getMessage("unknown.error.message", this.m_device.getLabel())) //$NON-NLS-1$
						.details(exception).build();
			}
			if (l_messageBoxContent != null) {
				m_messageBoxHandler.handle(l_messageBoxContent);
			}
		}
	}
}
