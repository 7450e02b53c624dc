package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.modelcontext.CreatePdfParameter;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.FileWrapper;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXCreatePdfReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXCreatePdfParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfException;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Builds one PDF for a device, either from a user selection gathered by the validation handler or
 * from a single preselected type.
 */
public class CreatePdfTask extends DeviceTask<DFXReturnCode<DFXCreatePdfReturnCode>> {

	private final FileWrapper m_pdfFile;
	private List<IPdfType> m_selectedPdfTypes;
	private IPdfType m_singlePdfType;

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CreatePdfTask.class);

	/**
	 * Runs before the task. It asks for the PDF types and a target file, then writes them into the
	 * list and wrapper it shares with the task.
	 */
	private static class PdfDataValidationHandler extends FXValidationHandler {

		private final Window m_owner;
		private final FileWrapper m_pdfFile;
		private final ICreatePdfTypesSelectionCallback m_createPdfTypesSelectionCallback;
		private final IETDevice m_device;
		private final List<IPdfType> m_selectedPdfTypes;

		public PdfDataValidationHandler(final Window owner, final FileWrapper pdfFile, final ICreatePdfTypesSelectionCallback cptsCallback, final IETDevice device,
				final List<IPdfType> selectedPdfTypes) {

			m_owner = owner;
			m_pdfFile = pdfFile;
			m_createPdfTypesSelectionCallback = cptsCallback;
			m_device = device;
			m_selectedPdfTypes = selectedPdfTypes;
		}

		@Override
		protected boolean validate() {

			// ask for print parameters
			final List<IPdfType> l_pdfTypes = new ArrayList<>();

			// Device node
			l_pdfTypes.add(new DeviceKnotType(m_device.getLabel()));

			// Teachin Wanted Poster
			l_pdfTypes.add(new PdfLeafWantedPosterType(m_device, RES.getString("createpdftypesselection.defaulttype.wantedposter")));

			// Other Pdf Features activated in Feature List
			for (IDFXFeature<? extends IDFXFeatureParameter, ?> f : m_device.getModelContext().getFeatures()) {
				FeatureType l_featureType = ((FeatureImpl) f).getFeatureType();
				if (l_featureType == FeatureType.CREATE_PDF && f.enabledProperty().getValue()) {
					l_pdfTypes.add(new PdfLeafFeatureType(m_device, f));
				}
			}

			// The offered list is the device node, the wanted poster, then every enabled
			// CREATE_PDF feature in model order.
			List<IPdfType> l_selectedPdfTypes = m_createPdfTypesSelectionCallback.handleCreatePdfSelection(m_owner, l_pdfTypes);

			// no selection - cancel creating pdf
			if (l_selectedPdfTypes == null) {
				return false;
			}

			// add items for later processing
			m_selectedPdfTypes.addAll(l_selectedPdfTypes);

			// let user select a path to save and the file name
			FileChooser l_fileChooser = (FileChooser) AppContext.getBean("FileChooser");
			l_fileChooser.setTitle(RES.getString("createpdf.chooser.title"));
			l_fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(RES.getString("filechooser.pdf.description"), "*.pdf"));
			// Falls back to the user documents folder. A stored path that no longer exists leaves
			// the chooser's default directory.
			String l_pdfPath = ETPrefs.getUserSetting("Path/PDF", ETFolders.getUserDocumentsFolder().getPath());
			if (l_pdfPath != null) {
				final File l_dir = new File(l_pdfPath);
				if (l_dir.exists()) {
					l_fileChooser.setInitialDirectory(l_dir);
				}
			}
			final File l_pdfFile = l_fileChooser.showSaveDialog(m_owner);

			// when no file is selected - leave this method and cancel creating pdf
			if (l_pdfFile == null) {
				return false;
			}

			// save actual choosed path as new path in prefs
			String l_selectedPath = l_pdfFile.getParentFile().getAbsolutePath();
			// The folder is stored before the extension check, so it is remembered even when the
			// file name is rejected.
			ETPrefs.setUserSetting("Path/PDF", l_selectedPath);

			// check for .pdf extension
			if (!validatePdfFile(l_pdfFile)) {
				raiseUnsupportedFileFormat();
				return false;
			}

			// delete original file first because at this point user choosed to REPLACE the file
			if (l_pdfFile.exists()) {
				// The first concatenation pass reads the target file first. Removing it keeps the
				// old content from being prepended.
				l_pdfFile.delete();
			}
			m_pdfFile.setFile(l_pdfFile);
			return true;
		}

		private void raiseUnsupportedFileFormat() {

			final String l_dialogTitle = RES.getString("CreatePdfTask.title");
			final String l_title = RES.getString("CreatePdfTask.fileformat.unsupported.title");
			final String l_message = RES.getString("CreatePdfTask.fileformat.unsupported.message");
			// Show modal error dialog and wait for the user:
			MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_dialogTitle).title(l_title).message(l_message).build().showModal();
		}

		/**
		 * Check if the specified file will match the PDF file filter.
		 * 
		 * @param pdfFile
		 *            PDF file to be validated.
		 * @return TRUE if a transformation to the new location is possible concerning the PDF file filter.
		 */
		private boolean validatePdfFile(final File pdfFile) {

			// Valid extension?
			if (this.isExtensionType("pdf", pdfFile)) {
				return true;
			}
			return false;
		}

		/**
		 * Check if the specified file has the specified extension.
		 * 
		 * @param type
		 *            Type to check.
		 * @param newLocation
		 *            File on which the extension checks shall be performed.
		 * @return TRUE if the extension of the specified file matches the specified type (also a case-insensitive check).
		 */
		private boolean isExtensionType(final String type, final File newLocation) {

			if (type != null && newLocation != null) {
				// The extension check ignores case, so "x.PDF" passes. A name with no extension
				// yields an empty extension and fails.
				return type.equalsIgnoreCase(FilenameUtils.getExtension(newLocation.getName()));
			}
			return false;
		}

	}

	/**
	 * The same pdfFile and selectedPdfTypes instances go to the handler and the task. This is how
	 * doWork sees what the user chose.
	 */
	public CreatePdfTask(IETDevice device, IMessageBoxHandler messageBoxHandler, final Window owner, final FileWrapper pdfFile, final ICreatePdfTypesSelectionCallback cptsCallback,
			final List<IPdfType> selectedPdfTypes) {
		// Delegate to super class, use convenience constructor:
		super(device, RES.getString("CreatePdfTask.title"), true, //
				new PdfDataValidationHandler(owner, pdfFile, cptsCallback, device, selectedPdfTypes), //
				new CreatePdfResultHandler(messageBoxHandler, device.getLabel()) //
		);
		m_pdfFile = pdfFile;
		m_selectedPdfTypes = selectedPdfTypes;
	}

	/**
	 * No validation handler runs here. The caller must supply a set pdfFile, and a non-null
	 * pdfTypeSelection selects the single-type path.
	 */
	public CreatePdfTask(final IETDevice device, final IMessageBoxHandler messageBoxHandler, final Window owner, final FileWrapper pdfFile,
			final IPdfType pdfTypeSelection) {
		// Delegate to super class, use convenience constructor:
		// ohne PdfDataValidationHandler
		super(device, RES.getString("CreatePdfTask.title"), true, //
				new CreatePdfResultHandler(messageBoxHandler, device.getLabel()) //
		);
		m_pdfFile = pdfFile;
		m_singlePdfType = pdfTypeSelection;
	}

	@SuppressWarnings("unchecked")
	@Override
	public DFXReturnCode<DFXCreatePdfReturnCode> doWork() throws Exception {
		// Set message starting task (is shown in status bar).
		this.updateMessage(RES.getMessage("CreatePdfTask.messages.print", this.getDevice().getLabel()));

		// The single-type path writes straight to the target file, with no progress updates and no
		// concatenation.
		if (m_singlePdfType != null) {
			// create single pdf-type

			IDFXCreatePdfParameter l_createPdfParameter = new CreatePdfParameter(this.getDevice().getCoreDevice().getDeviceModelExecutor(), this.getDevice().getModelContext()
					.getModel(), m_pdfFile.getFile());

			if (m_singlePdfType instanceof PdfLeafWantedPosterType) {
				// it's wanted poster
				return new CreateWantedPosterPdfCallback(this.getDevice()).call(l_createPdfParameter);
			} else {
				// look for the correct feature and call it
				for (IDFXFeature<? extends IDFXFeatureParameter, ?> f : this.getDevice().getModelContext().getFeatures()) {
					FeatureType l_featureType = ((FeatureImpl) f).getFeatureType();
					if (l_featureType == FeatureType.CREATE_PDF) {
						// Feature types are matched by feature equality. A type without a feature
						// matches nothing.
						if (m_singlePdfType.getFeature() != null && f.equals(m_singlePdfType.getFeature())) {
							return ((FeatureImpl<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>>) f).call(l_createPdfParameter);
						}
					}
				}
			}

		} else {

			// create all pdf-types and collect it in one file

			updateProgress(10, 100);
			// Progress starts at 10 and each type adds 90/n. With 3 types it reads 40, 70, then
			// 100.
			double l_step = 90.0 / m_selectedPdfTypes.size(); // steps for progressbar
			double l_progress = 10;

			// device pdf, contains device data and poster
			File l_tmpIdefixPdf = File.createTempFile("temp-device-", ".pdf");
			l_tmpIdefixPdf.deleteOnExit(); // delete after closing java
			FileWrapper l_singleDevicePdf = new FileWrapper(l_tmpIdefixPdf);

			// target pdf, contains actual pdf-data (previous) 
			File l_targetPdf = File.createTempFile("temp-project-target-", ".pdf");
			l_targetPdf.deleteOnExit(); // delete after closing java

			DFXReturnCode<DFXCreatePdfReturnCode> l_returnCode;

			// One parameter serves every type, so each feature and the poster overwrite the same
			// temp file.
			IDFXCreatePdfParameter l_createPdfParameter = new CreatePdfParameter(this.getDevice().getCoreDevice().getDeviceModelExecutor(), this.getDevice().getModelContext()
					.getModel(), l_singleDevicePdf.getFile());

			for (IPdfType p : m_selectedPdfTypes) {
				if (!(p instanceof PdfLeafWantedPosterType)) {
					// look for the correct feature and call it
					for (IDFXFeature<? extends IDFXFeatureParameter, ?> f : this.getDevice().getModelContext().getFeatures()) {
						FeatureType l_featureType = ((FeatureImpl) f).getFeatureType();
						if (l_featureType == FeatureType.CREATE_PDF) {
							if (f.equals(((PdfLeafFeatureType) p).getFeature())) {
								l_returnCode = ((FeatureImpl<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>>) f).call(l_createPdfParameter);
								// A non-SUCCESS code aborts the whole loop by exception. The
								// target keeps only the pages merged so far.
								validateReturnCode(l_returnCode);
							}
						}
					}
				} else {
					l_returnCode = new CreateWantedPosterPdfCallback(this.getDevice()).call(l_createPdfParameter);
					validateReturnCode(l_returnCode);
				}

				// Concat device pdf and target pdf
				final PdfConcatenator l_pdfConcatenator = new PdfConcatenator(l_targetPdf);
				// Target pages come first, then the new device pages. On the first pass the target
				// is missing and skipped, so only the device PDF is written.
				File l_newProjectPdf = l_pdfConcatenator.concatPdf(m_pdfFile.getFile(), l_singleDevicePdf.getFile());

				// copy new project pdf to the target
				FileUtils.copyFile(l_newProjectPdf, m_pdfFile.getFile());

				// The merge goes into a separate temp file and is copied back, because the target
				// is being read during the merge.
				l_progress += l_step;
				this.updateProgress(l_progress, 100);
			}
		}

		// Return result:
		return new DFXReturnCode<>(DFXCreatePdfReturnCode.SUCCESS);
	}

	/**
	 * Turns a failed return code into an exception so the multi-type loop stops at the first
	 * failure.
	 */
	private void validateReturnCode(DFXReturnCode<DFXCreatePdfReturnCode> returnCode) throws DFXPdfException {
		if (returnCode.getReturnCode() != DFXCreatePdfReturnCode.SUCCESS) {
			//TODO Show message if creating pdf fails
			throw new DFXPdfException("Unsuccessfull device pdf creation, return code: " + returnCode.getReturnCode(), returnCode.getException());
		}
	}

	@SuppressWarnings("unchecked")
	public DFXReturnCode<DFXCreatePdfReturnCode> execute(final ITaskProgressSupport progressInterceptor) throws Exception {
		// The interceptor is cleared in finally, so a failing doWork does not leave it registered.
		try {
			// Register the progress interceptor:
			this.setProgressInterceptor(progressInterceptor);
			// Execute the work:
			return this.doWork();
		} finally {
			// Un-register the progress interceptor:
			this.setProgressInterceptor(null);
		}
	}

}
