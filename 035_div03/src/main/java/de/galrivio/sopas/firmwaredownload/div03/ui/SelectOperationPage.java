/*
 * Lets the user choose the local directory that files selected on the device are copied into, and
 * asks for confirmation when that would overwrite existing files. The chosen directory is kept in
 * the shared transfer job. writeTextField shows it and toggles the warning icon, the message and
 * the overwrite checkbox according to hasNamingConflicts, which checks whether any selected remote
 * file name already exists in that directory. validateControls accepts the page only when a
 * directory is set and, if conflicts exist, the checkbox is ticked. Leaving the page clears the
 * checkbox, so the confirmation is asked for again.
 */
package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * This page allows the user to select the local destination directory
 * 
 */
final class SelectOperationPage extends AbstractPropertyPage {
	/**
	 * Resource lookup for captions, chooser texts, the warning image and the HTML conflict message
	 * of this page.
	 */
	private static final ResourceDriver		RES						= ResourceDriver.getResourceDriver(SelectOperationPage.class);
	
	private static final long	serialVersionUID		= -7614937640735933399L;

    /**
     * Column count of the destination text field; the layout also stretches it horizontally.
     */
    private static final int  TXT_SELECTED_FILE_LENGTH  = 25;
    
    private JButton				m_btnDstDir;
	
	private JCheckBox			m_chkOverwriteOnConflicts;
	
	private JLabel				m_lblDstDir;
	
	/**
	 * Shared job that holds the destination directory chosen here and the list of remote files
	 * selected on an earlier page.
	 */
	private final ITransferJob m_transferJob;
	
	private JTextField			m_txtDstDir;
	
	/**
	 * HTML pane for the naming-conflict text; it is visible only together with the warning icon
	 * and the checkbox.
	 */
	private SelectOperationMessagePane	m_message;
	
	private JLabel						m_warningSign;
	
    /**
     * The job is kept for all later reads and writes; the page holds no directory of its own.
     */
    public SelectOperationPage(IFtpDevice ftpDevice,ITransferJob transferJob) {
        super(RES.getString("selectOperation.caption")); //$NON-NLS-1$
      
        m_transferJob = transferJob;

    }

    @Override
    public String getHelpItemId() {
        return null;
    }

    @Override
    public void load() {
    	writeTextField ();
    }
    
	@Override
	public void load(int iReason) {
		// Only activation triggers the refresh, so a directory or remote selection changed on
		// another page is reflected when this page is shown again.
		super.load(iReason);
		if (iReason==REASON_PAGE_ACTIVATE){
	       load();
		}
	}
    
    /**
     * Creates the controls this page uses
     */
    @Override
    protected void createControls() {
    	
    	m_lblDstDir = new JLabel(RES.getString("selectOperation.localDir")); //$NON-NLS-1$
        m_txtDstDir = new FilePathTextField(TXT_SELECTED_FILE_LENGTH);
        
        registerValidatedControl(m_txtDstDir);
       
        m_btnDstDir = new JButton(RES.getString("threeDots")); //$NON-NLS-1$
        m_btnDstDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// When the job has no directory yet, the null path makes JFileChooser open in the
            	// platform's default directory.
            	String l_currentDirectoryPath = null;
            	if (m_transferJob.getLocalDir() != null){
            		l_currentDirectoryPath = m_transferJob.getLocalDir().getAbsolutePath();
            	}
                JFileChooser l_fileChooser = new JFileChooser(l_currentDirectoryPath);
                // Only directories can be selected, since the result is a destination folder.
                l_fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                l_fileChooser.setDialogTitle(RES.getString("selectLocalFile.fileChooser.title"));//$NON-NLS-1$
                l_fileChooser.setApproveButtonText(RES.getString("selectOperation.fileChooser.selectButton"));//$NON-NLS-1$
                int l_fileChooserResult = l_fileChooser.showOpenDialog(SelectOperationPage.this);
                
                // On approval the job is updated first and writeTextField then reads it back, so
                // the conflict check runs against the newly chosen folder.
                if (l_fileChooserResult == JFileChooser.APPROVE_OPTION) {
                	m_transferJob.setLocalDir(l_fileChooser.getSelectedFile());
                	writeTextField ();
                }
            }
        });
        
        ImageIcon l_warningIcon = new ImageIcon(RES.getImage("Select.Operation.Page.Warning")); //$NON-NLS-1$
        m_warningSign = new JLabel(l_warningIcon, JLabel.CENTER);
        
        m_message = new SelectOperationMessagePane();
        // The content type is set before the text so that the markup built by the pane's setText
        // is rendered as HTML.
        m_message.setContentType("text/html"); // let the text pane know this is what you want //$NON-NLS-1$
        // The font must be set before setText below, because setText copies the current font
        // family and size into the style sheet.
        m_message.setFont(javax.swing.UIManager.getFont("Label.font")); //$NON-NLS-1$
        // The control background and the non-editable, non-focusable state make the pane look like
        // a plain label.
        m_message.setBackground(SystemColor.control);
        m_message.setFocusable(false);
        m_message.setEditable(false);
        m_message.setText(RES.getString("selectOperation.naming.conflict")); //$NON-NLS-1$

        m_chkOverwriteOnConflicts = new JCheckBox(RES.getString("selectOperation.confirm.overwriting")); //$NON-NLS-1$
        // Registering the checkbox makes ticking it part of the page's validation, which is where
        // overwriting is gated.
        registerValidatedControl(m_chkOverwriteOnConflicts);
       
    } // createControls

    /**
     * Creates the page's layout
     */
    @Override
    protected void createLayout() {
        // Rows start at 1. Row 1 holds the label, the stretching path field and the browse button.
        // Row 2 holds the warning icon, with the message spanning columns 1 and 2. Row 3 holds the
        // checkbox. Row 4 is a blank label that takes all spare weight.
        setLayout(new GridBagLayout());

        GridBagConstraints l_constraints;
        // -------------------------- row 1 ------------------------------
        // labelDstDir
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(10, 10, 10, 0);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 1;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_lblDstDir, l_constraints);

        // text field for destination directory path
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 1;
        l_constraints.fill = GridBagConstraints.HORIZONTAL;
        l_constraints.ipadx = 10;
        l_constraints.weightx = 1.0;
        add(m_txtDstDir, l_constraints);

        // button to open directory chooser dialog
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(0, 0, 0, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 2;
        l_constraints.gridy = 1;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_btnDstDir, l_constraints);
        // ---------------------------------------------------------------
        
        // -------------------------- row 2 ------------------------------
        // warning sign
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(0, 10, 0, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 2;
        l_constraints.ipady = 10;
        l_constraints.fill = GridBagConstraints.HORIZONTAL;
        add(m_warningSign, l_constraints);
        
        // naming conflict message
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(0, 10, 0, 10);
        l_constraints.gridwidth = 2;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 2;
        l_constraints.ipady = 10;
        l_constraints.fill = GridBagConstraints.HORIZONTAL;
        add(m_message, l_constraints);
        // --------------------------------------------------------------
        
        // -------------------------- row 3 ------------------------------
        // overwrite confirmation checkbox
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(0, 10, 0, 10);
        l_constraints.gridwidth = 2;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 3;
        l_constraints.fill = GridBagConstraints.HORIZONTAL;
        add(m_chkOverwriteOnConflicts, l_constraints);
        // --------------------------------------------------------------

        // --------------------------- row 4 --------------------------------
        // filler taking up the remaining space
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.gridwidth = 3;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 4;
        l_constraints.weightx = 1.0;
        l_constraints.weighty = 1.0;
        l_constraints.fill = GridBagConstraints.BOTH;
        // The filler, weighted 1.0 in both directions, absorbs extra space so the controls above
        // stay at their preferred height near the top.
        add(new JLabel(" "), l_constraints); //$NON-NLS-1$
        // --------------------------------------------------------------
    }

    /**
     * Nothing to store here.
     */
    @Override
    protected void store() {
    	//do nothing
    }
    
		@Override
		public void store(int reason) {
			super.store(reason);
			// Leaving the page unticks the overwrite checkbox, so returning to it requires the
			// user to confirm overwriting again.
			if (reason==REASON_PAGE_DEACTIVATE){
				m_chkOverwriteOnConflicts.setSelected(false);
			}
		}

	@Override
	protected boolean validateControls() {
		// Fails without a directory, and fails when a conflict exists but overwriting is not
		// confirmed; with no conflicts the checkbox state is ignored.
		if (m_transferJob.getLocalDir() == null){
			return false;
		}
		if (hasNamingConflicts() && !m_chkOverwriteOnConflicts.isSelected()){
			return false;
		}
		return true;
	} // validateControls
	
	/**
	 * Returns true as soon as one selected remote file's name already exists in the local
	 * directory, and false when the directory or the selection list is null or no name matches.
	 */
	private boolean hasNamingConflicts(){
		boolean l_retValue = false;
		File l_localDir = m_transferJob.getLocalDir();
		String[] l_selectedFileList = m_transferJob.getSelectedList();
		if (l_localDir == null || l_selectedFileList == null){
			return l_retValue;
		}
		for (int i=0; i < l_selectedFileList.length; i++){
			// Remote paths may use backslashes or slashes. The last backslash is tried first, and
			// the slash only when there is no backslash, so "fw/app.bin" gives index 2 and the
			// name "app.bin".
			int l_posLastSepChar = l_selectedFileList[i].lastIndexOf("\\"); //$NON-NLS-1$
			if (l_posLastSepChar == -1){
				l_posLastSepChar = l_selectedFileList[i].lastIndexOf("/"); //$NON-NLS-1$
			}
			// With no separator the index stays -1, so substring(0) keeps the whole entry as the
			// file name.
			File l_tmpFile = new File(l_localDir.getAbsolutePath() + File.separatorChar + l_selectedFileList[i].substring(l_posLastSepChar+1));
			// exists() is true for files and folders alike, so a folder with the same name also
			// counts as a conflict; the loop stops at the first match.
			l_retValue |= l_tmpFile.exists();
			if (l_retValue){
				return l_retValue;
			}
		}
		return l_retValue;
	}
	
	/**
	 * writes the selected local directory into the text field and shows the
	 * naming conflict warning if needed
	 */
	private void writeTextField (){
		
		String l_text;
		
		// Shows the absolute path of the job's directory, or leaves the field empty when no
		// directory is chosen yet.
		if(m_transferJob.getLocalDir() != null) {
			l_text = m_transferJob.getLocalDir().getAbsolutePath();
		} else {
			l_text = ""; //$NON-NLS-1$
		}
		
		m_txtDstDir.setText(l_text);
		
		// The warning icon, the message and the checkbox each take their visibility from the
		// conflict check, so they appear and disappear together.
		m_warningSign.setVisible(hasNamingConflicts());
		
		m_message.setVisible(hasNamingConflicts());

		m_chkOverwriteOnConflicts.setVisible(hasNamingConflicts());
	}
	
	/**
	 * Editor pane that takes a plain or HTML message and wraps it in a complete HTML document
	 * styled like a label.
	 */
	private class SelectOperationMessagePane extends JEditorPane{
		private static final long serialVersionUID = 2061735931402798389L;

		/**
	     * Sets some basic styling for JLabel like font family and size to the
	     * JEditorPane and sets the text.
	     *
	     * @param message The message which should be embed inside the style tags
	     */
	    @Override
        public void setText(String message) {
	        // The message's own html tags are stripped so the result holds a single document;
	        // "<html>File exists</html>" ends up as "File exists" inside the styled body.
	        String l_htmlStartTag = "<html>"; //$NON-NLS-1$
	        String l_htmlEndTag = "</html>"; //$NON-NLS-1$
	        String l_htmlMessage = ""; //$NON-NLS-1$
	        // The style uses the pane's font at call time, so a 12 pt font gives font-size:12pt; a
	        // margin rule for lists is also added.
	        String l_htmlContent = "<html>" //$NON-NLS-1$
	                + "<head>" //$NON-NLS-1$
	                + "<style>" //$NON-NLS-1$
	                + " body {" + "font-family:" + this.getFont().getFamily() + ";" + "font-size:" + this.getFont().getSize() + "pt;" + "}" //$NON-NLS-1$
	                + " ul { margin:10px; padding-left:14px; }" //$NON-NLS-1$
	                + "</style></head>" //$NON-NLS-1$
	                + "<body>"; //$NON-NLS-1$

	        // A null message gives an empty body rather than an exception.
	        if (message != null) {
	            l_htmlMessage = message.replace(l_htmlStartTag, ""); //$NON-NLS-1$
	        }

	        l_htmlContent += l_htmlMessage.replace(l_htmlEndTag, ""); //$NON-NLS-1$
	        l_htmlContent += "</body></html>"; //$NON-NLS-1$

	        super.setText(l_htmlContent);
	    }
	}
}
