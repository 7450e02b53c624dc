package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXCreatePdfReturnCode;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.services.message.ICompoundMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Result handler for create pdf task.
 */
final class CreatePdfResultHandler implements IResultHandler<DFXReturnCode<DFXCreatePdfReturnCode>> {

	/**
	 * Resource driver.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CreatePdfResultHandler.class);

	/**
	 * Message box handler.
	 */
	private final IMessageBoxHandler m_messageBoxHandler;

	/**
	 * Label of the device associated with task.
	 */
	private final String m_deviceLabel;

	/**
	 * Constructor -> set parameters identified as 'final attributes'.
	 */
	CreatePdfResultHandler(final IMessageBoxHandler showMessageBoxHandler, final String deviceLabel) {
		m_messageBoxHandler = showMessageBoxHandler;
		m_deviceLabel = deviceLabel;
	}

	/**
	 * Handle the result:
	 * <ul>
	 * <li>success - publish a confirmation message
	 * <li>failure - publish a warning and show an error message box
	 * </ul>
	 */
	@Override
	public void handleResult(final DFXReturnCode<DFXCreatePdfReturnCode> returnCode) {

		// Both titles are resolved on every call, though only the failure branch uses them.
		final String l_dlgTitle = RES.getString("createpdf.dialog.titlebar");
		final String l_title = RES.getMessage("createpdf.failed.title", this.m_deviceLabel);
		String l_message = null;

		// Any code other than SUCCESS counts as failure, so new return codes get the warning and
		// the dialog without a change here.
		switch (returnCode.getReturnCode()) {
		case SUCCESS:
			// Show success message in log:
			this.publishMessage(IMessage.MessageLevel.CONFIRM, RES.getMessage("createpdf.successful", this.m_deviceLabel));
			break;
		default:
			// Show error message in log:
			this.publishMessage(IMessage.MessageLevel.WARNING, RES.getMessage("createpdf.failed.title", this.m_deviceLabel));
			// Show error message:
			l_message = RES.getMessage("createpdf.failed.message", this.m_deviceLabel);
			// The failed title doubles as the log text, and the return code's exception, if any,
			// goes into the dialog details.
			this.m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).details(returnCode.getException())
					.build());
		}
	}

	/**
	 * Show an error message box with stack trace details for the specified exception.
	 */
	@Override
	public void handleException(final Exception exception, final boolean isCancelled) {

		// Nothing to do if canceled or null exception:
		if (exception == null || isCancelled) {
			// A cancelled task shows no dialog and publishes nothing, even when an exception is
			// passed.
			return;
		}

		// Show message box:
		final String l_dlgTitle = RES.getString("createpdf.dialog.titlebar");
		final String l_title = RES.getMessage("createpdf.failed.title", this.m_deviceLabel);
		final String l_message = RES.getMessage("createpdf.failed.message", this.m_deviceLabel);
		// SEVERE rather than WARNING, because here the task threw instead of returning a code. The
		// exception is attached to the returned compound message so the log holds the trace.
		this.publishMessage(IMessage.MessageLevel.SEVERE, RES.getMessage("createpdf.failed.title", this.m_deviceLabel)).addError(exception);
		this.m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).details(exception).build());
	}

	/**
	 * Publish a message for the specified level and message.
	 *
	 * @param level
	 *            Message level of the published message.
	 * @param msg
	 *            Text message to be published.
	 * @return Compound message reference so other service can add messages.
	 */
	private ICompoundMessage publishMessage(final IMessage.MessageLevel level, final String msg) {

		// The publisher is looked up on every call, not cached in a field.
		return ((EtPublisher) AppContext.getBean("EtPublisher")).publish(level, msg, CreatePdfResultHandler.class);
	}
}
