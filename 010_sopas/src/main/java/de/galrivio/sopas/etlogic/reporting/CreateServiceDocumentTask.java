/*
 * Renders a PDF report into the file chosen by the validation handler. A replaceable factory
 * builds a list of components, and each one prints into a single shared document in list order.
 * The result handler then receives either the path or the failure. A cancelled run stops between
 * components, deletes the partial file and yields null.
 */
package de.galrivio.sopas.etlogic.reporting;

import com.lowagie.text.Chunk;
import com.lowagie.text.pdf.PdfWriter;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.IFileSelectionHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.pdfviewer.api.IPdfViewer;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a service document containing all important meta information about
 * SOPAS ET and the launching system itself.
 *
 */
public class CreateServiceDocumentTask extends GlobalTask<Path> {

	private static final Logger LOG = Logger.getLogger(CreateServiceDocumentTask.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CreateServiceDocumentTask.class);

	private final ValidationHandler m_validationHandler;
	private final IResultHandler<Path> m_resultHandler;
	private final ISnapshotService m_snapshotService;
	/**
	 * Called inside doWork, so the components and the project devices are read when the report
	 * runs, not when the task is built; subclasses may swap it through the protected setter.
	 */
	private Callable<List<ServiceComponent>> m_serviceComponentFactory;

	public CreateServiceDocumentTask(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler messageBoxHandler,
			ISnapshotService snapshotService) {
		this(new ValidationHandler(fileSelectionHandler, messageBoxHandler, snapshotService), new ResultHandler(
				(IPdfViewer) AppContext.getBean("PdfViewer"), messageBoxHandler), snapshotService);
	}

	protected CreateServiceDocumentTask(ValidationHandler validationHandler, IResultHandler<Path> resultHandler,
			ISnapshotService snapshotService) {
		super(RES.getString("CreateServiceReportTask.title"), validationHandler, resultHandler);

		m_validationHandler = validationHandler;
		m_resultHandler = resultHandler;
		m_snapshotService = snapshotService;

		setServiceComponentFactory(this::createServiceDocumentComponents);
	}

	protected void setServiceComponentFactory(Callable<List<ServiceComponent>> factory) {
		m_serviceComponentFactory = factory;
	}

	@Override
	protected Path doWork() throws Exception {
		LOG.log(Level.FINE, "Creating service report to " + m_validationHandler.getSaveFile().toString());

		updateMessage(RES.getString("CreateServiceReportTask.messages.preparedocument"));
		ServiceDocument l_serviceDocument = new ServiceDocument();

		updateMessage(RES.getString("CreateServiceReportTask.messages.createcomponents"));
		List<ServiceComponent> l_components = m_serviceComponentFactory.call();

		// The stream is closed only after the document, so the PDF trailer written by close still
		// reaches the file.
		try (FileOutputStream l_fileOutputStream = new FileOutputStream(m_validationHandler.getSaveFile().toFile())) {
			PdfWriter l_writer = PdfWriter.getInstance(l_serviceDocument, l_fileOutputStream);
			l_writer.setUserunit(1.0f);
			l_serviceDocument.open();

			for (ServiceComponent l_component : l_components) {
				// Cancellation is checked only between components; a component that is already
				// printing runs to its end.
				if (isCancelled())
					break;

				l_component.print(l_serviceDocument, this);
			}

			l_serviceDocument.newPage();
			// The page number stays 1 here only when no component wrote anything, since newPage on
			// an empty page does nothing; the empty chunk gives the document content so close can
			// finish it.
			if (l_writer.getPageNumber() == 1) {
				l_serviceDocument.add(new Chunk());
			}

			l_serviceDocument.close();
		} finally {
			// This also runs after an exception, so a cancelled run ends with an attempt to remove
			// the file and a null result.
			if (isCancelled()) {
				try {
					Files.deleteIfExists(m_validationHandler.getSaveFile());
				} catch (IOException ex1) {
					LOG.log(Level.FINE, "Failed to delete service report file: " + ex1.getMessage());
					LOG.log(Level.FINEST, "Failed to delete service report file!", ex1);
				}

				return null;
			}
		}

		return m_validationHandler.getSaveFile();
	}

	public Path execute(ITaskProgressSupport progressSupport) {
		try {
			setProgressInterceptor(progressSupport);

			// An invalid task does no work and calls neither handler method.
			if (!isInvalid()) {
				Path result = doWork();
				m_resultHandler.handleResult(result);
			}
		} catch (Exception ex) {
			// The cancel flag lets the handler skip the error dialog for a cancelled run.
			m_resultHandler.handleException(ex, isCancelled());
		} finally {
			// Cleared in every case, so later progress updates are not sent to this caller's
			// support.
			setProgressInterceptor(null);
		}

		return null;
	}

	private List<ServiceComponent> createServiceDocumentComponents() {
		List<ServiceComponent> l_components = new ArrayList<>();
		// Main-window screenshots come from the validation handler; with two project devices the
		// list holds three components, and the device entries follow in the order getDevices
		// streams them.
		l_components.add(new SopasEtServiceComponent(m_validationHandler.getMainWindowSnapshot()));

		((Project) AppContext.getBean("Project")).getDevices().stream()
				.map(device -> new DeviceServiceComponent(device, m_snapshotService)).forEach(l_components::add);

		return l_components;
	}
}
