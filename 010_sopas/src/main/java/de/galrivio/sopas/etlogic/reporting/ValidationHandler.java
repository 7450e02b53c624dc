/*
 * Before a report is made, this asks the user for a PDF save location and rejects a file that
 * another process holds open. It then captures the main window as PNG data and stores the chosen
 * directory for the next dialog. isValid runs the whole flow, and getSaveFile and
 * getMainWindowSnapshot return its results, which are set only after it returns true. The chosen
 * file stays in a field across calls, so calling isValid again once a file is set skips the dialog
 * and only retakes the snapshot.
 */
package de.galrivio.sopas.etlogic.reporting;

import de.galrivio.sopas.etlogic.tasks.common.FileChooserContent;
import de.galrivio.sopas.etlogic.tasks.common.IFileSelectionHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Validation handler that asks for the report file and takes a snapshot of the main window.
 *
 */
class ValidationHandler implements IValidationHandler {
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ValidationHandler.class);

	private final IFileSelectionHandler m_fileSelectionHandler;
	private final IMessageBoxHandler         m_messageBoxHandler;
	private final ISnapshotService m_snapshotService;

	private File m_saveFile;
	private List<byte[]> m_screenshot;

	public ValidationHandler(final IFileSelectionHandler fileSelectionHandler, final IMessageBoxHandler messageBoxHandler, final ISnapshotService snapshotService) {
		this.m_fileSelectionHandler = fileSelectionHandler;
		this.m_messageBoxHandler = messageBoxHandler;
		this.m_snapshotService = snapshotService;
	}

	@Override
	public boolean isValid() throws InterruptedException {
		final FileChooserContent.FileChooserBuilder l_builder = FileChooserContent.FileChooserBuilder.create();
		l_builder.title(RES.getString("ValidationHandler.filechooser.title"));
		l_builder.addExtensionFilter(RES.getString("ValidationHandler.filechooser.pdfextension"), "*.pdf");

		// When an earlier successful call saved a directory, the dialog opens there; otherwise the
		// builder keeps its default start location.
		final String l_lastFileChooserLocation = ETPrefs.getUserSetting("Filechooser/LastLocation");
		if(l_lastFileChooserLocation != null) {
			l_builder.initialDirectory(Paths.get(l_lastFileChooserLocation));
		}

		// Repeats until a usable file is picked; cancelling the dialog yields null and ends the
		// call with false, with no snapshot taken.
		while(m_saveFile == null) {
			m_saveFile = m_fileSelectionHandler.handleSaveFile(l_builder.build());

			if(m_saveFile == null) {
				return false;
			}

			// Renaming a file onto itself fails if another process holds it open
			if (Files.exists(m_saveFile.toPath()) && !m_saveFile.renameTo(m_saveFile)) {
				m_messageBoxHandler.handleAndWait(
					MessageBoxContent.ErrorBuilder.create()
						.dialogTitle(RES.getString("CreateServiceReportTask.title"))
						.title(RES.getString("ValidationHandler.errors.fileinuse.title"))
						.message(RES.getMessage("ValidationHandler.errors.fileinuse.message", m_saveFile.toPath().toAbsolutePath().toString()))
						.build());
				// Resetting the file to null sends the loop back to the dialog so the user can
				// pick another name.
				m_saveFile = null;
			}
		}
		// The capture happens only after the file is settled, so a cancelled dialog leaves the
		// snapshot unset.
		m_screenshot = m_snapshotService.takeMainWindowSnapshot(ISnapshotService.ImageFormat.PNG);

		// The parent directory of the accepted file becomes the start location for the next
		// dialog.
		ETPrefs.setUserSetting("Filechooser/LastLocation", m_saveFile.getParentFile().getAbsolutePath());

		return true;
	}

	/**
	 * Returns null until a file has been chosen.
	 */
	public Path getSaveFile() {
		return (m_saveFile == null) ? null : m_saveFile.toPath();
	}

	public List<byte[]> getMainWindowSnapshot() {
		return m_screenshot;
	}
}
