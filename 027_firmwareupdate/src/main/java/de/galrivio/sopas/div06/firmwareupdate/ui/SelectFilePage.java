/*
 * A wizard page on which the user picks a service pack file. The file is parsed and its downloader
 * version checked before the file and pack go into the shared model. On activation the page
 * re-reads whatever file the model already holds, and the button does the same for a file chosen
 * in a dialog. Both paths go through readSsp, which clears the model and text field first and
 * fills them only for an accepted pack. validateControls treats an empty field as invalid, so the
 * page counts as complete only when the model holds a pack.
 */
package de.galrivio.sopas.div06.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.div06.firmwareupdate.et.Div06FirmwareUpdate;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwUpdateModel;
import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.div06.firmwareupdate.ssp.ISickServicePack;
import de.galrivio.sopas.div06.firmwareupdate.ssp.SickServicePack;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.Safely;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * This page lets the user select the file containing the firmware update.
 * 
 */
public final class SelectFilePage extends AbstractFirmwareUpdatePage {

	private static final int TXTFIELD_LENGTH = 30;
	
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SelectFilePage.class);
	
	/**
	 * Directories are accepted so the chooser can still navigate into folders. The extension check
	 * ignores case, so "UPDATE.SSP" passes as well as "update.ssp".
	 */
	private static final FileFilter SSP_FILTER = new FileFilter() {
		public boolean accept(File f) {
			if (f.getName().toLowerCase().endsWith(".ssp") || f.isDirectory()) {
				return true;
			} else {
				return false;
			}
		}

		public String getDescription() {
			return RES.getString("SelectFile.FileDescription");
		}
	};

	private static final String CHECKSUM_DISABLED_WARNING = "<html><em>Warning</em><br><p>Checksum verification is disabled. "
			+ "Please note that this is a preliminary feature.<br>It won't be available for final versions of SopasET any more.</p></html>";

	private FilePathTextField m_txtSelectedFile = null;
	private JButton m_btnSelectFile = null;

	
	
	/**
	 * Creates a new <code>SelectFilePage</code>.
	 * 
	 */
	public SelectFilePage(IFwUpdateModel model) {
		super(model);
	}

	
	
	/**
	 * {@inheritDoc}
	 */	@Override
	protected void createControls() {
		m_txtSelectedFile = new FilePathTextField(TXTFIELD_LENGTH);
		// Only readSsp sets the text, so the field always mirrors the model's selected file, which
		// validateControls relies on.
		m_txtSelectedFile.setEditable(false);
		registerValidatedControl(m_txtSelectedFile);
		m_btnSelectFile = new JButton(new SelectFileAction());
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createLayout() {
		setTitle(RES.getString("SelectFile.Title"));
		setSubTitle(RES.getString("SelectFile.SubTitle"));

		setLayout(new GridBagLayout());
		GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(10, 10, 10, 10);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_txtSelectedFile, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.NONE;
		add(m_btnSelectFile, l_constraints);
	}

	protected void load() {
		// Do nothing.
	}

	/**
	 * With no task in the model the progress message is simply dropped.
	 */
	private void updateMessage(String message) {
		if (getModel().getTask() != null) {
			getModel().getTask().updateMessage(message);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void load(int reason) {
		super.load(reason);
		// Only activation re-reads the file; any other reason runs just the superclass load.
		if (reason == REASON_PAGE_ACTIVATE) {
			updateMessage(RES.getString("Read.sspfile"));
			if (SickServicePack.isChecksumDisabled()) {
				MessageBox.showInfo(this, CHECKSUM_DISABLED_WARNING);
			}
			// Failures can be ignored because readSsp has already cleared the model, so a bad,
			// missing or unsupported file leaves no selection and the page stays invalid.
			try {
				readSsp(getModel().getSelectedFile());
			} catch (Exception e) {
				// Errors are ignored here; the text field stays empty.
			}
		}
	}

	private void readSsp(File file) throws IOException, InvalidSSPVersionException {
		// Clearing first means any exception below, from opening, parsing or the version check,
		// leaves no stale file or pack behind.
		getModel().setSelectedFile(null);
		getModel().setServicePack(null);
		m_txtSelectedFile.setText("");

		// A null or nonexistent file ends with the cleared state and throws nothing.
		if (file != null && file.exists()) {
			InputStream l_is = null;
			try {
				l_is = new FileInputStream(file);
				ISickServicePack l_ssp = new SickServicePack.Builder(l_is).build();
				AbstractVersion l_sspVersion = l_ssp.getHeader().getDownloaderVersion();
				// The file and pack are stored together only after the version passes, so the
				// model never holds one without the other from this method.
				if (isSupportedVersion(l_sspVersion)) {
					getModel().setSelectedFile(file);
					getModel().setServicePack(l_ssp);
				} else {
					throw new InvalidSSPVersionException(l_sspVersion);
				}
			} finally {
				// Go with the file that was finally selected. This might be <code>null</code>.
				File l_finallySelected = getModel().getSelectedFile();
				m_txtSelectedFile.setText((l_finallySelected != null ? l_finallySelected.getAbsolutePath() : ""));
				// This runs in finally, so the stream is closed even when the build or the version
				// check throws.
				Safely.close(l_is);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void store() {
		// Do nothing.
	}

	private boolean isSupportedVersion(AbstractVersion sspVersion) {
		// A pack is accepted when its downloader version compares less than or equal to the tool
		// version; both arguments of this comparison are the tool version.
		if (sspVersion.compareTo(Div06FirmwareUpdate.TOOL_VERSION, Div06FirmwareUpdate.TOOL_VERSION) <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean validateControls() {
		// An empty field means the last readSsp accepted nothing, so the page cannot be completed.
		if (m_txtSelectedFile.getText() == null || m_txtSelectedFile.getText().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHelpItemId() {
		return null;
	}

	
	/**
	 * A custom <code>Action</code> class to handle button clicks.
	 * 
	 */
	private final class SelectFileAction extends AbstractAction {
		
		public SelectFileAction() {
			super(RES.getString("SelectFile.SelectFile"));
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser l_fileChooser = new JFileChooser();
			l_fileChooser.setFileFilter(SSP_FILTER);
			// The chooser opens on the file already held by the model, if there is one.
			File l_selectedFile = getModel().getSelectedFile();
			if (l_selectedFile != null) {
				l_fileChooser.setSelectedFile(l_selectedFile);
			}
			int l_result = l_fileChooser.showOpenDialog(SelectFilePage.this);

			// Cancelling the dialog leaves the current selection untouched because readSsp is not
			// called.
			if (l_result == JFileChooser.APPROVE_OPTION) {
				try {
					readSsp(l_fileChooser.getSelectedFile());
				} catch (InvalidSSPVersionException ex) {
					String l_message = RES.getMessage("Error.SSPVersion",
							new Object[] { Div06FirmwareUpdate.TOOL_VERSION, ex.getSSPVersion() });
					MessageBox.showError(SelectFilePage.this, l_message);
				} catch (Exception ex) {
					String l_message = RES.getString("Error.SSPFile");
					MessageBox.showError(SelectFilePage.this, ex, l_message);
				}
			}
		}
	}

	/**
	 * Carries the rejected downloader version so the error dialog can show it.
	 */
	private static final class InvalidSSPVersionException extends Exception {
		private final AbstractVersion m_sspVersion;

		InvalidSSPVersionException(AbstractVersion sspVersion) {
			m_sspVersion = sspVersion;
		}

		AbstractVersion getSSPVersion() {
			return m_sspVersion;
		}
	}
}
