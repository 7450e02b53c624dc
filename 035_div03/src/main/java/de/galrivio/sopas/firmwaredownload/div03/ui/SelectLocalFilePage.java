/*
 * Lets the user pick a local archive to send, validates it and shows package details read from
 * inside it. A file chosen with the browse button, or restored from the shared transfer job when
 * the page is activated, goes through setSelectedFile. That method asks the data validator, stores
 * the file in the job and fills the read-only info fields from the archive's Package.properties
 * entry. The transfer job is the state shared with the sheet's other pages, so validateControls
 * checks the job's file and not only the text field. createControls has to run before createLayout
 * and load, because both use the fields it creates.
 */
package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.firmwaredownload.div03.common.IDataValidator;
import de.galrivio.sopas.firmwaredownload.div03.common.IDownloadFileFilter;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class SelectLocalFilePage extends AbstractPropertyPage {
	/**
	 * Resource lookup for the page's localized texts and the browse button caption, keyed by
	 * strings such as selectLocalFile.title.
	 */
	private static final ResourceDriver	RES	= ResourceDriver.getResourceDriver(SelectLocalFilePage.class);
	
	/**
	 * Column count of the selected-file text field, which sets its preferred width.
	 */
	private static final int	TXT_SELECTED_FILE_LENGTH	= 25;
	/**
	 * Label which asks the user to select a file
	 */
	private JLabel				m_lblSelectFile;
	/**
	 * user selected file
	 */
	private JTextField			m_txtSelectedFile;
	/**
	 * Button which opens a file selection dialog
	 */
	private JButton				m_btnSelectFile;
	
	/**
	 * Read-only fields for the name, version, type and size of the chosen package, indexed by the
	 * FILEINFO_ constants below; created in createControls and filled by setSelectedFile.
	 */
	private JTextField[]	m_txtFileInfo;
	
	private static final int	FILEINFO_NAME				= 0;
	private static final int	FILEINFO_VERSION			= 1;
	private static final int	FILEINFO_TYPE				= 2;
	private static final int	FILEINFO_FILESIZE			= 3;
		
	/**
	 * The array length follows from the highest index, so 3 + 1 gives 4 slots; a new info field
	 * needs its own index, with this size kept as the last index plus one.
	 */
	private static final int	FILEINFO_ARRAYSIZE			= (FILEINFO_FILESIZE + 1);
	private static final int	FILEINFO_FIELDLENGTH		= 20;
	
	/**
	 * a set of user selected data to be downloaded
	 */
	private final ITransferJob			m_transferJob;
	/**
	 * filters files that are not recognized as download files
	 */
	private final IDownloadFileFilter	m_fileFilter;
	/**
	 * Validates local files
	 */
	private final IDataValidator		m_dataValidator;
	
	/**
	 * Folder the file chooser opens in; it is taken at construction from the parent of the file
	 * already stored in the job, and stays null when the job has none.
	 */
	private File											m_lastUsedFolder;
	
	/**
	 * Package-private so the sheet in this package builds the page; the job, filter and validator
	 * are shared with the sheet's other pages.
	 */
	SelectLocalFilePage(ITransferJob transferJob, IDownloadFileFilter fileFilter, IDataValidator dataValidator) {
		super(RES.getString("selectLocalFile.title"));//$NON-NLS-1$
	    m_transferJob = transferJob;
	    m_fileFilter = fileFilter;
	    m_dataValidator = dataValidator;
	    //cache the last file used by the user
	    File l_lastFile = m_transferJob.getLocalFile();
	    // A job without a local file leaves the folder null, which makes the chooser start in the
	    // working directory.
	    if (l_lastFile != null) {
	    	m_lastUsedFolder = l_lastFile.getParentFile();	
	    }
    }
	
	/**
	 * Creates the controls this page uses
	 */
	@Override
	protected void createControls() {
		m_lblSelectFile = new JLabel(RES.getString("selectLocalFile.selectFile"));//$NON-NLS-1$
		m_txtSelectedFile = new FilePathTextField(TXT_SELECTED_FILE_LENGTH);
		registerValidatedControl(m_txtSelectedFile);
		
		m_btnSelectFile = new JButton(RES.getString("threeDots"));//$NON-NLS-1$
        m_btnSelectFile.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				File l_initialFile;
				// exists() is checked so that a remembered folder deleted since then falls back to
				// the process working directory instead of opening a missing path.
				if (m_lastUsedFolder != null && m_lastUsedFolder.exists()) {
					l_initialFile = m_lastUsedFolder;
				} else {
					l_initialFile = new File(System.getProperty("user.dir")); //$NON-NLS-1$
				}
                JFileChooser l_fileChooser = new JFileChooser(l_initialFile);
                // The filter object must also be a Swing FileFilter; any other implementation
                // makes this cast throw ClassCastException when the button is pressed.
                l_fileChooser.setFileFilter((FileFilter)m_fileFilter);
                // Removing the accept-all entry makes the chooser list only files the download
                // filter accepts.
                l_fileChooser.setAcceptAllFileFilterUsed(false);
                l_fileChooser.setDialogTitle(RES.getString("selectLocalFile.fileChooser.title"));//$NON-NLS-1$
                l_fileChooser.setApproveButtonText(RES.getString("selectLocalFile.fileChooser.selectButton"));//$NON-NLS-1$
                int l_fileChooserResult = l_fileChooser.showOpenDialog(SelectLocalFilePage.this);
                
                // Cancelling or closing the dialog leaves the current selection and the job
                // untouched.
                if (l_fileChooserResult == JFileChooser.APPROVE_OPTION) {
                    File l_selectedFile = l_fileChooser.getSelectedFile();
                    setSelectedFile(l_selectedFile);
                }
            }
        });
		
		// Each info field is read-only, since its text comes from the archive and is never read
		// back into the job.
		m_txtFileInfo = new JTextField[FILEINFO_ARRAYSIZE];
		m_txtFileInfo[FILEINFO_NAME] = new JTextField(FILEINFO_FIELDLENGTH);
		m_txtFileInfo[FILEINFO_NAME].setEditable(false);
		
		m_txtFileInfo[FILEINFO_VERSION] = new JTextField(FILEINFO_FIELDLENGTH);
		m_txtFileInfo[FILEINFO_VERSION].setEditable(false);
		
		m_txtFileInfo[FILEINFO_TYPE] = new JTextField(FILEINFO_FIELDLENGTH);
		m_txtFileInfo[FILEINFO_TYPE].setEditable(false);
		
		m_txtFileInfo[FILEINFO_FILESIZE] = new JTextField(FILEINFO_FIELDLENGTH);
		m_txtFileInfo[FILEINFO_FILESIZE].setEditable(false);
	}

	/**
	 * Creates the layout for the sheet
	 */
	@Override
	protected void createLayout() {
		// Three-column grid. Row 0 holds the prompt, the path field and the browse button, and
		// rows 1 to 4 each pair a caption with one info field in columns 0 and 1. Every cell uses
		// 10 pixel insets and keeps its preferred size.
		setLayout(new GridBagLayout());

        GridBagConstraints	l_constraints;
        //-------------------------- row 0 ------------------------------
        // labelSrc
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 0;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_lblSelectFile, l_constraints);

        // text field for selected file
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 0;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_txtSelectedFile, l_constraints);

        // button to open file chooser
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 2;
        l_constraints.gridy = 0;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_btnSelectFile, l_constraints);
		// ---------------------------------------------------------------
        // ----------------------- row 1 ---------------------------------
        // name label
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 1;
        l_constraints.fill = GridBagConstraints.NONE;
        add(new JLabel(RES.getString("selectLocalFile.fileinfo.name")), l_constraints);//$NON-NLS-1$

        // name field
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 1;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_txtFileInfo[FILEINFO_NAME], l_constraints);
		// ---------------------------------------------------------------
      // ----------------------- row 2 ---------------------------------
        // version label
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 2;
        l_constraints.fill = GridBagConstraints.NONE;
        add(new JLabel(RES.getString("selectLocalFile.fileinfo.version")), l_constraints);//$NON-NLS-1$

        // version field
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 2;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_txtFileInfo[FILEINFO_VERSION], l_constraints);
		// ---------------------------------------------------------------
     // ----------------------- row 3 ---------------------------------
        // type label
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 3;
        l_constraints.fill = GridBagConstraints.NONE;
        add(new JLabel(RES.getString("selectLocalFile.fileinfo.type")), l_constraints);//$NON-NLS-1$

        // type field
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 3;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_txtFileInfo[FILEINFO_TYPE], l_constraints);
		// ---------------------------------------------------------------
      // ----------------------- row 4 ---------------------------------
        // file size label
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 4;
        l_constraints.fill = GridBagConstraints.NONE;
        add(new JLabel(RES.getString("selectLocalFile.fileinfo.filesize")), l_constraints);//$NON-NLS-1$

        // file size field
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 4;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_txtFileInfo[FILEINFO_FILESIZE], l_constraints);
		// ---------------------------------------------------------------
	}

	/**
	 * @see de.galrivio.sopas.dialogs.AbstractPropertyPage#load()
	 */
	@Override
	protected void load() {
		//noop
	}

	/**
	 * @see de.galrivio.sopas.dialogs.AbstractPropertyPage#store()
	 */
	@Override
	protected void store() {
		//noop
	}
	
	@Override
	public void load(int reason) {
		// The base class handles the activation first; the page then rebuilds its display from the
		// job, which other pages may have changed while this one was hidden.
		super.load(reason);
		if (reason == REASON_PAGE_ACTIVATE){
			// With no file in the job, every info field and the path field are emptied, so nothing
			// from an earlier selection stays on screen.
			if (m_transferJob.getLocalFile()==null){
				for (int i=0; i < m_txtFileInfo.length; i++){
					m_txtFileInfo[i].setText(""); //$NON-NLS-1$
				}
				m_txtSelectedFile.setText(""); //$NON-NLS-1$
				return;
			}
			// An existing file takes the same path as a chooser selection, so it is validated
			// again and its info is re-read from the archive.
			setSelectedFile( m_transferJob.getLocalFile());
		}
	}


	/**
	 * Valid only when the path field is not empty and the job holds a file that still exists on
	 * disk; the file in the job, not the typed text, decides the existence check.
	 */
	@Override
	protected boolean validateControls() {
		if (m_txtSelectedFile.getText().length() <= 0) {
			return false;
		}
		File l_testFile = m_transferJob.getLocalFile();
		if (l_testFile == null ||
			l_testFile.exists() == false
		) {
			return false;
		}
		return true;
	}

	@Override
	public String getHelpItemId() {
		return null;
	}
	
	/**
	 * Validates the file and, if it is accepted, records it in the job, shows its path and fills
	 * the info fields from the archive. A rejected file returns early and leaves the job, the path
	 * field and the info fields as they were.
	 */
	private void setSelectedFile(File file ){
		try {
			// The validator takes a URL, so the file is converted through its URI; a file under
			// the working directory becomes a file: URL with its absolute path.
			URL l_selectedFile = file.toURI().toURL();
			if (l_selectedFile != null && m_dataValidator.validate(l_selectedFile)) {
				// The job is updated before the archive is opened, so a file that passes
				// validation stays selected even if reading its package info fails below.
				m_transferJob.setLocalFile(file);
                m_txtSelectedFile.setText(file.getAbsolutePath());
			} else {
				return;
			}
			// show the package information stored inside the archive
			try (ZipFile l_zipArchive = new ZipFile(file)) {
			    ZipEntry l_entry = l_zipArchive.getEntry("Package.properties"); //$NON-NLS-1$
			    // Without a Package.properties entry the properties stay empty, so name, type and
			    // version keep their earlier text and only the size is refreshed.
			    InputStream l_stream = (l_entry != null) ? l_zipArchive.getInputStream(l_entry) : null;
			    Properties l_props = new Properties();
			    if (l_stream != null) l_props.load(l_stream);
			    String l_value = l_props.getProperty("Package.type"); //$NON-NLS-1$
			    // Each key that is found overwrites its field; a key missing from the entry leaves
			    // that field showing whatever it showed before.
			    if (l_value!=null) m_txtFileInfo[FILEINFO_TYPE].setText(l_value);
			    l_value = l_props.getProperty("Package.name"); //$NON-NLS-1$
			    if (l_value!=null) m_txtFileInfo[FILEINFO_NAME].setText(l_value);
			    l_value = l_props.getProperty("Package.version"); //$NON-NLS-1$
			    if (l_value!=null) m_txtFileInfo[FILEINFO_VERSION].setText(l_value);
			    // The size is the file length in bytes as a plain decimal, so a 2 MiB archive
			    // shows 2097152.
			    l_value = Long.toString(file.length());
			    if (l_value!=null) m_txtFileInfo[FILEINFO_FILESIZE].setText(l_value);
			}
		} catch (MalformedURLException e) {
			m_transferJob.setLocalFile(null);
			m_txtSelectedFile.setText(""); //$NON-NLS-1$
			m_txtSelectedFile.setToolTipText(""); //$NON-NLS-1$
		} catch (ZipException e) {
			// not a readable archive, the file info stays unchanged
		} catch (IOException e) {
			// the file info stays unchanged
		}
	}
	


}
