package de.galrivio.sopas.etlogic.tasks.goonline;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent.ErrorBuilder;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * A ResultHandler for the synch check task.
 */
public class SynchCheckResultHandler implements IResultHandler<Boolean> {

	/** Resource driver for external texts. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SynchCheckResultHandler.class);

	/** The MessageBoxHandler to show possible error messages.*/
	private final IMessageBoxHandler m_messageBoxHandler;

	/**
	 * Ctor.
	 * @param messageBoxHandler for showing possible error messages
	 */
	public SynchCheckResultHandler(final IMessageBoxHandler messageBoxHandler) {
		this.m_messageBoxHandler = messageBoxHandler;
	}

	/**
	 * The Boolean result is ignored; only failures produce a message.
	 */
	@Override
	public void handleResult(final Boolean result) {
		// No handling of results
	}

	/**
	 * A cancelled run or a null exception shows nothing. Any other failure shows one generic error
	 * box with the exception attached as details, whatever its type.
	 */
	@Override
	public void handleException(final Exception exception, final boolean isCancelled) {
		if (isCancelled) {
			return;
		}
		if (exception != null) {
			MessageBoxContent l_messageBoxContent = null;
			l_messageBoxContent = ErrorBuilder
					.create()
					.dialogTitle(RES.getMessage("SynchCheckTask.title")) //$NON-NLS-1$
					.title(RES.getString("SynchCheckTask.error.title")) //$NON-NLS-1$
					.message(RES.getString("SynchCheckTask.error.message")) //$NON-NLS-1$
					.details(exception)
					.build();
			if (l_messageBoxContent != null) {
				m_messageBoxHandler.handle(l_messageBoxContent);
			}
		}
	}
}
