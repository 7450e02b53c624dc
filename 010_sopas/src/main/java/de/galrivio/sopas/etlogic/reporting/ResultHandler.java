/*
 * Turns the report task's outcome into feedback: a finished PDF path is opened in the PDF viewer,
 * and failures become error dialogs through the message box handler, all using the task title as
 * the dialog title.
 */
package de.galrivio.sopas.etlogic.reporting;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.pdfviewer.api.IPdfViewer;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

class ResultHandler implements IResultHandler<Path> {

	private static final Logger LOG = Logger.getLogger(ResultHandler.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ResultHandler.class);

	private final IPdfViewer m_pdfViewer;
	private final IMessageBoxHandler m_messageBoxHandler;

	/**
	 * Looks up the viewer bean from the application context; a null result from the lookup is
	 * rejected by the other constructor.
	 */
	public ResultHandler(IMessageBoxHandler messageBoxHandler) {
		this((IPdfViewer) AppContext.getBean("PdfViewer"), messageBoxHandler);
	}

	public ResultHandler(IPdfViewer pdfviewer, IMessageBoxHandler messageBoxHandler) {
		// Both collaborators are required; a missing viewer bean or handler fails here with a
		// NullPointerException instead of at first use.
		m_pdfViewer = Objects.requireNonNull(pdfviewer, "pdfViewer is null");
		m_messageBoxHandler = Objects.requireNonNull(messageBoxHandler, "messageBoxHandler is null");
	}

	@Override
	public void handleResult(Path servicePdf) {
		try {
			m_pdfViewer.openPdf(servicePdf);
		} catch (IOException ex) {
			// An I/O failure gets a dialog message naming the absolute path; the short line is
			// logged at SEVERE and the stack trace only at FINE.
			LOG.log(Level.SEVERE, "Failed to open service pdf: " + ex.getMessage());
			LOG.log(Level.FINE, "Failed to open service pdf!", ex);
			m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder
					.create()
					.dialogTitle(RES.getString("CreateServiceReportTask.title"))
					.title(RES.getString("ResultHandler.errors.openpdf.title"))
					.message(RES.getMessage("ResultHandler.errors.openpdf.messages.ioerror", servicePdf.toAbsolutePath().toString()))
					.build());
		} catch (Exception ex) {
			// Any other exception gets a general message with the exception attached as dialog
			// details.
			LOG.log(Level.SEVERE, "Failed to open service pdf ", ex);
			m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder
					.create()
					.dialogTitle(RES.getString("CreateServiceReportTask.title"))
					.title(RES.getString("ResultHandler.errors.openpdf.title"))
					.message(RES.getMessage("ResultHandler.errors.openpdf.messages.general"))
					.details(ex)
					.build());
		}
	}

	@Override
	public void handleException(Exception exception, boolean isCancelled) {
		// A cancelled run ends silently: nothing is logged and no dialog is shown.
		if (!isCancelled) {
			LOG.log(Level.SEVERE, "Failed to create service report!", exception);
			m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder
					.create()
					.dialogTitle(RES.getString("CreateServiceReportTask.title"))
					.title(RES.getString("ResultHandler.errors.printfailed.title"))
					.message(RES.getString("ResultHandler.errors.printfailed.message"))
					.details(exception)
					.build());
		}
	}

}
