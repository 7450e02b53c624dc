/*
 * Builds one PDF from several device reports that the user picks, and writes it to a path the user
 * chooses. The nested validation handler runs first, on the UI side. It offers the PDF types of
 * the available project devices, asks for a save path, and stores the choices in a list and a
 * FileWrapper. The same list and wrapper objects are handed to doWork, so they must be filled
 * before it reads them. doWork renders each selected type into a temporary single-device PDF and
 * appends it to the target file, in the order of selection.
 */
package de.galrivio.sopas.et.print;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.ETGlobalTask;
import de.galrivio.sopas.etlogic.tasks.FileWrapper;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.print.CreatePdfTask;
import de.galrivio.sopas.etlogic.tasks.print.DeviceKnotType;
import de.galrivio.sopas.etlogic.tasks.print.ICreatePdfTypesSelectionCallback;
import de.galrivio.sopas.etlogic.tasks.print.IPdfLeafType;
import de.galrivio.sopas.etlogic.tasks.print.IPdfType;
import de.galrivio.sopas.etlogic.tasks.print.LegacyPdfType;
import de.galrivio.sopas.etlogic.tasks.print.PdfConcatenator;
import de.galrivio.sopas.etlogic.tasks.print.PdfLeafFeatureType;
import de.galrivio.sopas.etlogic.tasks.print.PdfLeafWantedPosterType;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.PrintDeviceInfoAction;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXCreatePdfReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfException;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.stage.Window;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class PrintTask extends ETGlobalTask<Void> {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PrintTask.class);
	private static final Logger LOG = Logger.getLogger(PrintTask.class.getName());

	private static final String PROJECT_OPEN_TAG = "<Project>";
	private static final String PROJECT_CLOSE_TAG = "</Project>";
	private static final String HEADER_OPEN_TAG = "<Header>";
	private static final String HEADER_CLOSE_TAG = "</Header>";
	private static final String CAPTION_OPEN_TAG = "<Caption>";
	private static final String CAPTION_CLOSE_TAG = "</Caption>";

	/**
	 * Shared with the validation handler, which sets the chosen file into it; doWork then reads it
	 * as the growing project PDF.
	 */
	private final FileWrapper m_pdfFile;
	private final Window m_owner;
	/**
	 * The same list instance the handler fills in validate; doWork iterates over it in its
	 * existing order.
	 */
	private final List<IPdfType> m_selectedPdfTypes;

	/**
	 * Collects the user input the task needs before it runs. It returns false, which stops the
	 * task, when the user cancels the type selection or the save dialog, or picks a name without a
	 * pdf extension.
	 */
	private static class UserdataValidationHandler extends FXValidationHandler {

		private final Window m_owner;
		private final FileWrapper m_pdfFile;
		private final ICreatePdfTypesSelectionCallback m_createPdfTypesSelectionHandler;
		private final List<IPdfType> m_selectedPdfTypes;

		private UserdataValidationHandler(final Window owner, final FileWrapper pdfFile, final ICreatePdfTypesSelectionCallback createPdfTypesSelectionHandler, final List<IPdfType> selectedPdfTypes) {
			m_owner = owner;
			m_pdfFile = pdfFile;
			m_createPdfTypesSelectionHandler = createPdfTypesSelectionHandler;
			m_selectedPdfTypes = selectedPdfTypes;
		}

		/**
		 * True only for the IDEFIX and SYSTEM driver types. Every other device is offered as a
		 * single legacy type instead of a device node with leaf types.
		 */
		private boolean isFXDevice(final IETDevice device) {
			if (device.getCoreDevice().getDriverType() != DriverType.IDEFIX && device.getCoreDevice().getDriverType() != DriverType.SYSTEM) {
				return false;
			}

			return true;
		}

		@Override
		protected boolean validate() {
			// Collect the selectable PDF types
			final List<IPdfType> l_pdfTypes = new ArrayList<>();
			final Project l_project = (Project) AppContext.getBean("Project");
			final ObservableList<IETDevice> l_devices = l_project.getDevices();

			// Add the Pdf types from the currently available devices
			for (final IETDevice d : l_devices) {
				// Unavailable devices contribute no entries, so they cannot be selected at all.
				if (!d.isAvailable()) {
					continue;
				}

				if (!isFXDevice(d)) {
					l_pdfTypes.add(new LegacyPdfType(d, d.getLabel() + " - " + RES.getString("createpdftypesselection.legacytype")));
					continue;
				}

				// For a device that passes isFXDevice, the node is added first and its leaves
				// follow: the wanted poster, then each enabled CREATE_PDF feature.
				l_pdfTypes.add(new DeviceKnotType(d.getLabel()));

				// Wanted Poster
				l_pdfTypes.add(new PdfLeafWantedPosterType(d, RES.getString("createpdftypesselection.defaulttype.wantedposter")));

				// Add the enabled device features of type CREATE_PDF
				for (final IDFXFeature<? extends IDFXFeatureParameter, ?> f : d.getModelContext().getFeatures()) {
					// The cast assumes every feature from the model context is a FeatureImpl.
					final FeatureType l_featureType = ((FeatureImpl) f).getFeatureType();
					if (l_featureType == FeatureType.CREATE_PDF && f.enabledProperty().getValue()) {
						l_pdfTypes.add(new PdfLeafFeatureType(d, (IDFXFeature) f));
					}
				}
			}

			// A null result means the selection dialog was cancelled. Any list, even an empty one,
			// is accepted and appended to the shared list.
			final List<IPdfType> l_selectedPdfTypes = m_createPdfTypesSelectionHandler.handleCreatePdfSelection(m_owner, l_pdfTypes);
			if (l_selectedPdfTypes == null) {
				return false;
			}

			// Keep track of the selected Pdf types for task execution
			m_selectedPdfTypes.addAll(l_selectedPdfTypes);

			final FileChooser l_fileChooser = (FileChooser) AppContext.getBean("FileChooser");
			l_fileChooser.setTitle(RES.getString("PrintTask.chooser.title")); //$NON-NLS-1$
			l_fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(RES.getString("filechooser.pdf.description"), "*.pdf")); //$NON-NLS-1$ //$NON-NLS-2$

			// check last used directory
			final String l_pdfPath = ETPrefs.getUserSetting("Path/PDF", ETFolders.getUserDocumentsFolder().getPath());
			if (l_pdfPath != null) {
				final File l_dir = new File(l_pdfPath); // ; get directory of
														// PDF user settings
				if (l_dir.exists()) // ; check whether directory exists
				{
					l_fileChooser.setInitialDirectory(l_dir); // ; save
																// directory in
																// file chooser
				}
			}

			final File l_pdfFile = l_fileChooser.showSaveDialog(m_owner);
			if (l_pdfFile == null) {
				return false;
			}

			// persist last used directory
			final String l_selectedPath = l_pdfFile.getParentFile().getAbsolutePath();
			ETPrefs.setUserSetting("Path/PDF", l_selectedPath);

			if (!validatePdfFile(l_pdfFile)) {
				raiseUnsupportedFileFormat();
				return false;
			}

			// doWork passes this path as the first input of every concatenation. Removing an
			// existing file keeps its old content from being put in front of the new report.
			if (l_pdfFile.exists()) {
				l_pdfFile.delete();
			}

			m_pdfFile.setFile(l_pdfFile);

			return true;
		}

		private void raiseUnsupportedFileFormat() {
			final String l_dialogTitle = RES.getString("PrintTask.title");
			final String l_title = RES.getString("PrintTask.fileformat.unsupported.title");
			final String l_message = RES.getString("PrintTask.fileformat.unsupported.message");

			MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_dialogTitle).title(l_title).message(l_message).build().showModal();
		}

		private boolean validatePdfFile(final File pdfFile) {
			if (isExtensionType("pdf", pdfFile)) { //$NON-NLS-1$
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Compares without regard to case, so "Report.PDF" passes. A name with no extension gives
		 * an empty extension and fails.
		 */
		private boolean isExtensionType(final String type, final File newLocation) {
			if (type != null && newLocation != null) {
				return type.equalsIgnoreCase(FilenameUtils.getExtension(newLocation.getName()));
			}
			return false;
		}

	}

	public PrintTask(final Window owner, final FileWrapper pdfFile, final ICreatePdfTypesSelectionCallback createPdfTypesSelectionHandler, final List<IPdfType> selectedPdfTypes,
			final IMessageBoxHandler msgBoxHandler) {
		super(RES.getString("PrintTask.title"), true, new UserdataValidationHandler(owner, pdfFile, createPdfTypesSelectionHandler, selectedPdfTypes), //$NON-NLS-1$
				new PrintResultHandler(msgBoxHandler));
		m_owner = owner;
		m_pdfFile = pdfFile;
		m_selectedPdfTypes = selectedPdfTypes;
	}

	/**
	 * Small utility method that retrieves the DeviceWrapper from a IETDevice by
	 * looking it up in the application context
	 * 
	 * @param device
	 *            the IETDevice
	 * @return the corresponding IDeviceObject
	 */
	private static IDeviceObject getDeviceObject(final IETDevice device) {
		final DeviceWrapperRepository l_deviceWrapperRepository = AppContext.getBean("DeviceWrapperRepository", DeviceWrapperRepository.class); //$NON-NLS-1$
		return l_deviceWrapperRepository.getCoreDeviceWrapper(device);
	}

	@Override
	protected Void doWork() throws Exception {

		// Progress plan: 10 at the start, 60 points split evenly over the selected types, then 80
		// and 100 at the end. For example, with three types the step is 20, and progress moves 30,
		// 50, 70.
		updateProgress(0, 100);

		// 60 percent of the progress is shared equally by the selected PDF types
		updateProgress(10, 100);
		// Floating-point division, so an empty list gives an infinite step instead of an
		// exception; the loop then never uses it.
		final double l_step = 60.0 / m_selectedPdfTypes.size();
		double l_progress = 10;

		// A single temporary file is reused as the output for every type in turn, and each result
		// is appended before the next one overwrites it.
		final File l_tmpIdefixPdf = File.createTempFile("temp-device-", ".pdf");
		l_tmpIdefixPdf.deleteOnExit();
		final FileWrapper l_singleDevicePdf = new FileWrapper(l_tmpIdefixPdf);

		final File l_targetPdf = File.createTempFile("temp-project-target-", ".pdf");
		l_targetPdf.deleteOnExit();

		// Concatenate the selected PDFs in the specified order
		final ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
		// Remembered so it can be restored after legacy devices have switched the current frame.
		final JFrame l_prevCurrentFrame = l_vch.getCurrentFrame();

		final Project l_project = (Project) AppContext.getBean("Project");
		final String l_projectTitle = l_project.getName();
		PrintDeviceInfoAction l_printDeviceInfoAction = null;

		for (final IPdfType p : m_selectedPdfTypes) {
			// A type that matches neither branch produces no output and adds nothing to the
			// progress.
			if (p instanceof IPdfLeafType) {
				final IETDevice l_device = ((IPdfLeafType) p).getDevice();
				final CreatePdfTask l_createPdfTask = new CreatePdfTask(l_device, l_device.getMessageBoxHandler(), m_owner, l_singleDevicePdf, p);
				// This task is passed to the sub-task. Any return code other than SUCCESS aborts
				// the whole print with the device's exception attached.
				final DFXReturnCode<DFXCreatePdfReturnCode> l_result = l_createPdfTask.execute(this);

				if (l_result.getReturnCode() != DFXCreatePdfReturnCode.SUCCESS) {
					throw new DFXPdfException("Unsuccessfull device pdf creation, return code: " + l_result.getReturnCode(), l_result.getException());
				}

				// concatPdf joins the current project PDF and the new device PDF into the target
				// temporary file. Copying the result back over the chosen file makes it the input
				// for the next iteration.
				final PdfConcatenator l_pdfConcatenator = new PdfConcatenator(l_targetPdf);
				final File l_newProjectPdf = l_pdfConcatenator.concatPdf(m_pdfFile.getFile(), l_singleDevicePdf.getFile());
				org.apache.commons.io.FileUtils.copyFile(l_newProjectPdf, m_pdfFile.getFile());

				l_progress += l_step;
				updateProgress(l_progress, 100);

			} else if (p instanceof LegacyPdfType) {
				final IETDevice l_device = ((LegacyPdfType) p).getDevice();
				final IDeviceObject l_do = getDeviceObject(l_device);
				// A null result means the device has no open frame, so a temporary hidden one is
				// built just to produce the printable data.
				JFrame l_frame = l_vch.getFrame(l_device.getCoreDevice());

				updateMessage(RES.getMessage("PrintTask.messages.print", l_device.getLabel()));

				// Create the print data
				PrintDeviceInfoAction.DevicePrintable l_devicePrintable = null;
				if (l_frame == null) {
					l_frame = new JFrame();

					// The view controller is registered and initialized before
					// PrintDeviceInfoAction is created. The finally block always unregisters and
					// disposes the temporary frame, even if building the printable throws.
					final ViewController l_vc = new ViewController(l_do, l_frame, false);
					l_vch.addFrame(l_frame, l_vc);
					l_vc.initialize();

					// The step is split in two halves around the printable creation, so the total
					// for this type still equals one step.
					l_progress += (l_step / 2);
					updateProgress(l_progress, 100);

					try {
						l_printDeviceInfoAction = new PrintDeviceInfoAction(l_do);
						l_devicePrintable = l_printDeviceInfoAction.getDevicePrintable();
					} finally {
						l_vch.removeFrame(l_frame);
						l_frame.dispose();
					}

					l_progress += (l_step / 2);
					updateProgress(l_progress, 100);
				} else {
					// Makes the existing frame of the device current before the action is created;
					// the frame in place before the loop is restored after it.
					l_vch.setCurrentFrame(l_frame);
					l_printDeviceInfoAction = new PrintDeviceInfoAction(l_do);
					l_devicePrintable = l_printDeviceInfoAction.getDevicePrintable();
					l_progress += (l_step);
					updateProgress(l_progress, 100);
				}

				// The XML written here is the input of the external converter, which writes the
				// device PDF into the shared temporary file.
				final String l_xmlData = getXML(l_devicePrintable, l_projectTitle);

				final File l_tmpDevicePrint = File.createTempFile("tmp-device-content-", ".xml");
				l_tmpDevicePrint.deleteOnExit();
				FileUtils.writeStringToFile(l_tmpDevicePrint, l_xmlData, "UTF-8");

				// The name resolves against the working directory, e.g. "FopToPdfConverter64.exe"
				// on a 64-bit runtime ("FopToPdfConverter64.sh" on Linux).
				final StringBuilder l_exeFileName = new StringBuilder("FopToPdfConverter");
				if (RuntimeInfo.is64bit()) {
					l_exeFileName.append("64");
				}
				l_exeFileName.append("Linux".equalsIgnoreCase(System.getProperty("os.name")) ? ".sh" : ".exe");
				final File l_exe = new File(l_exeFileName.toString());
				// The converter takes the default locale's language code, the XML content file and
				// the output PDF path as flag-value pairs.
				final Process l_process = new ProcessBuilder(l_exe.getAbsolutePath(), "-l", Locale.getDefault().getLanguage(), "-c", l_tmpDevicePrint.getPath(), "-p",
						l_singleDevicePdf.getFile().getPath()).start();

				// Drains the error stream on a daemon thread and logs each line as a warning.
				// Otherwise a converter that writes a lot to stderr could block on a full pipe
				// while this thread waits on stdout.
				GlobalExecutor.executeAsDaemon(new Runnable() {
					@Override
					public void run() {
						final BufferedReader l_bre = new BufferedReader(new InputStreamReader(l_process.getErrorStream()));
						try {
							String s;
							while ((s = l_bre.readLine()) != null) {
								LOG.warning(s);
							}
						} catch (final IOException e) {
							LOG.severe(e.getMessage());
						}
					}
				});

				// Reads standard output until the process closes it, using the platform default
				// charset. Success is decided only by the word SUCCESS in that output, not by the
				// exit code.
				final String l_output = org.apache.commons.io.IOUtils.toString(l_process.getInputStream());

				if (!l_output.contains("SUCCESS")) {
					throw new DFXPdfException("Cannot print PDF for single device");
				}

				final PdfConcatenator l_pdfConcatenator = new PdfConcatenator(l_targetPdf);
				final File l_newProjectPdf = l_pdfConcatenator.concatPdf(m_pdfFile.getFile(), l_singleDevicePdf.getFile());
				org.apache.commons.io.FileUtils.copyFile(l_newProjectPdf, m_pdfFile.getFile());
			}
		}

		// Only restored when a frame was current at the start; a frame set in the legacy branch
		// otherwise stays current.
		if (l_prevCurrentFrame != null) {
			l_vch.setCurrentFrame(l_prevCurrentFrame);
		}
		updateProgress(80, 100);
		updateProgress(100, 100);

		return null;
	}

	/**
	 * Produces "<Project><Header><Caption>title</Caption></Header>" followed by the device XML and
	 * "</Project>". The title is XML-escaped, but the device XML is inserted as is. With a null
	 * title the Caption element is left out and the Header stays empty.
	 */
	private String getXML(final PrintDeviceInfoAction.DevicePrintable devicePrintable, final String title) {
		final StringBuffer l_xmlData = new StringBuffer();
		l_xmlData.append(PROJECT_OPEN_TAG);
		l_xmlData.append(HEADER_OPEN_TAG);

		if (title != null) {
			l_xmlData.append(CAPTION_OPEN_TAG);
			l_xmlData.append(StringHelper.escapeXML(title));
			l_xmlData.append(CAPTION_CLOSE_TAG);
		}

		l_xmlData.append(HEADER_CLOSE_TAG);
		l_xmlData.append(devicePrintable.getXML());
		l_xmlData.append(PROJECT_CLOSE_TAG);

		return l_xmlData.toString();
	}
}
