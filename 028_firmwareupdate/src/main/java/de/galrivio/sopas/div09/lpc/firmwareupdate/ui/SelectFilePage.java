package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISickServicePack;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.SickServicePack;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.Version;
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
 * Page for choosing a .ssp service pack. It is valid only while a file has been read successfully
 * and its downloader version is no newer than TOOL_VERSION.
 */
final class SelectFilePage extends AbstractPropertyPage {

	private final static int TXTFIELD_LENGTH = 30;
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SelectFilePage.class);
	private static final FileFilter SSP_FILTER = new FileFilter() {

		/**
		 * Interface implementation
		 * 
		 * @param f
		 *            the file to test
		 * @return true if the file is a ".ssp" file or a directory
		 */
		@Override
		public boolean accept(File f) {
			// Directories pass so the chooser can navigate. The extension check ignores case, so
			// "FW.SSP" is accepted.
			return f.getName().toLowerCase().endsWith(".ssp") || f.isDirectory();
		}

		/**
		 * Description of the file filter, used by the JFileChooser
		 * @return short description of the filter
		 */
		@Override
		public String getDescription() {
			return RES.getString("SelectFile.FileDescription");
		}
	};

	/**
	 * Simple Action to open a selection dialog for SSP files which will be
	 * filtered on the ".ssp" extension
	 */
	final class SelectFileAction extends AbstractAction {
		public SelectFileAction() {
			super(RES.getString("SelectFile.SelectFile"));
		}

		public void actionPerformed(ActionEvent e) {
			// create a new Jfilechooser
			JFileChooser l_fileChooser = new JFileChooser();
			// apply the apropriate file filter to only display supported ssp
			// files
			l_fileChooser.setFileFilter(SSP_FILTER);
			// apply the file which was set before to be displayed
			File l_selectedFile = FirmwareUpdateSheet.getModel().getSelectedFile();
			if (l_selectedFile != null) {
				l_fileChooser.setSelectedFile(l_selectedFile);
			}

			int l_result = l_fileChooser.showOpenDialog(SelectFilePage.this);
			if (l_result == JFileChooser.APPROVE_OPTION) {
				try {
					// readSsp clears the earlier selection first, so a rejected file also drops
					// the file that was chosen before it.
					readSsp(l_fileChooser.getSelectedFile());
				} catch (InvalidSSPVersionException ex) {
					String l_message = RES.getMessage("Error.SSPVersion", new Object[] { 
							FirmwareUpdateSheet.TOOL_VERSION, 
							ex.getSSPVersion() });
					MessageBox.showError(SelectFilePage.this, l_message);
				} catch (Exception e1) {
					String l_message = RES.getString("Error.SSPFile");
					MessageBox.showError(SelectFilePage.this, l_message);
				}
			}
		}
	}

	private FilePathTextField m_txtSelectedFile = null;

	private JButton m_btnSelectFile = null;

	public SelectFilePage() {
		// empty constructor
	}

	/**
	 * Initialises the different components of this page
	 */
	protected void createControls() {
		m_txtSelectedFile = new FilePathTextField(TXTFIELD_LENGTH);
		m_txtSelectedFile.setEditable(false);
		// the page is invalid until it was confirmed, that the selected file is valid
		registerValidatedControl(m_txtSelectedFile);
		m_btnSelectFile = new JButton(new SelectFileAction());
	}

	protected void createLayout() {
		// property sheet title/subtitle
		setTitle(RES.getString("SelectFile.Title"));
		setSubTitle(RES.getString("SelectFile.SubTitle"));

		// standard layout is GridBagLayout
		setLayout(new GridBagLayout());
		GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(10, 10, 10, 10);
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;

		// add the textfield for the file path
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		this.add(m_txtSelectedFile, l_constraints);

		// add the button for the file path
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.NONE;
		this.add(m_btnSelectFile, l_constraints);
	}

	protected void load() {
		// not needed
	}

	public void load(int reason) {
		super.load(reason);
		// reload the selected file if the page is activated
		if (reason == REASON_PAGE_ACTIVATE) {
			// Spins until a model exists. RestartDevicePage's worker sets it before the sheet
			// continues to this page.
			while (FirmwareUpdateSheet.getModel() == null) {
			}
			try {
				// On entry the stored file is read again. Errors are ignored here; they leave the
				// page invalid with an empty field, because readSsp clears both first. A null file
				// has the same result.
				readSsp(FirmwareUpdateSheet.getModel().getSelectedFile());
			} catch (Exception e) {
				// nothing to be done
			}
		}
	}

	/**
	 * Handles the actions needed when loading the given ssp file
	 * @param p_sspFile file to be loaded  
	 * @throws IOException if the file is invalid
	 * @throws InvalidSSPVersionException if we do not support this ssp version
	 */
	private void readSsp(File p_sspFile) throws IOException, InvalidSSPVersionException {
		// Clearing everything first means every failure path (unreadable file, parse error,
		// unsupported version) leaves the page invalid and the model without a file or service
		// pack.
		this.getSheet().setValidated(this, false);
		m_txtSelectedFile.setText("");
		FirmwareUpdateSheet.getModel().setSelectedFile(null);
		FirmwareUpdateSheet.getModel().setServicePack(null);
		if (p_sspFile != null) {
			// do this within a try-finally to make sure the resources are
			// cleaned
			InputStream l_is = null;
			try {
			    // create an stream to read the file
			    l_is = new FileInputStream(p_sspFile);

			    // create service pack
			    ISickServicePack l_ssp = new SickServicePack.Builder(l_is).build();

			    // get the downloader version of the service pack
			    Version l_sspVersion = l_ssp.getHeader().getDownloaderVersion();
			    
				// if the version of the ssp file is not supported we can cancel here
			    if (!isSupportedVersion(l_sspVersion)) {
					throw new InvalidSSPVersionException(l_sspVersion);
				}
			    
				// as we reached here everything should be in order, so allow people to go on
			    getSheet().setValidated(this, true);
			    
				// if everything went out fine set the desired informations to
				// the model
			    m_txtSelectedFile.setText(p_sspFile.getAbsolutePath());
			    FirmwareUpdateSheet.getModel().setSelectedFile(p_sspFile);
			    FirmwareUpdateSheet.getModel().setServicePack(l_ssp);
			}
			finally {
			    // Closes the stream on success and on any exception from reading or the version
			    // check.
			    Safely.close(l_is);
			}
		}
	}
	
	protected void store() {
		// not needed
	}

	private boolean isSupportedVersion(Version sspVersion) {
		// if the supported version is greater than or equal to the ssp version,
		// this ssp is supported
		if (sspVersion.compareTo(FirmwareUpdateSheet.TOOL_VERSION) <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getHelpItemId() {
		return null;
	}
	
	/**
	 * This exception will be thrown if the version of the service pack is
	 * newer than the supported tool version
	 */
	private static final class InvalidSSPVersionException extends Exception {

		private final Version m_sspVersion;

		InvalidSSPVersionException(Version sspVersion) {
			m_sspVersion = sspVersion;
		}

		Version getSSPVersion() {
			return m_sspVersion;
		}
		
	}

}
