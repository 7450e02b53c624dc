/*
 * Wizard page where the user picks the file that the generated source is saved to, and which
 * passes that path to the shared DeviceObject. createControls restores the last destination stored
 * under the "Destination" key. The Browse action opens a save dialog limited to the configured
 * extension. It writes the choice into the read-only text field and back to the PropertyHandler.
 * validateControls accepts the page only once the field holds a path with that extension, and then
 * copies it into the device as its output path.
 */
package de.galrivio.vision.generator.wizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.vision.generator.plc.DeviceObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PageSaveResult extends AbstractPropertyPage {
	
	private DeviceObject device;
	private JLabel m_lblSave;
	
	private JButton m_btnTarget;
	private JTextField m_txtPath;
	private String fileExtension = "";
	private String fileDescription = "";
	private JFileChooser chooser = new JFileChooser();
	/**
	 * Last remembered destination, or null when none is stored or it lacks the expected extension;
	 * the browse dialog starts from it.
	 */
	private File path;
	private PropertyHandler propertyHandler;
	
	
	public PageSaveResult(String fileExtension, String fileDescription, PropertyHandler lastlocation, DeviceObject device) {
		this.fileExtension = fileExtension;
		this.fileDescription = fileDescription;
		this.propertyHandler = lastlocation;
		this.device = device;

	}

	@Override
	protected void createControls() {
		this.m_lblSave = new JLabel("<HTML><B>Target path:</B></HTML>");
		this.m_btnTarget = new JButton(new DoItAction());
		this.m_txtPath = new JTextField(50);
		
		this.setTitle("<HTML>Save the generated source file</HTML>");
		this.setSubTitle("<HTML>Select the directory where the generated source file should be saved</HTML>");
		
		// The field is disabled, so its text only comes from the restored property or the Browse
		// action.
		this.m_txtPath.setEnabled(false);
		
		// Getting the last path from the properties file
	    path = propertyHandler.getPath("Destination");
	    
	    // The path is lowercased before the comparison, so a stored "C:\out\Plc.SCL" matches
	    // extension "scl"; any other remembered file is dropped and path becomes null.
	    if ((path != null) && path.getAbsolutePath().toLowerCase().endsWith("." + fileExtension)) {
	    	m_txtPath.setText(path.getAbsolutePath());
	    }else{
		   path = null;
	      }
	
		this.registerValidatedControl(m_txtPath);
	}

	@Override
	protected void createLayout() {
		this.setLayout(new BorderLayout());
		JPanel flowPanel = new JPanel(new FlowLayout());
		JPanel gridPanel = new JPanel();
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		
		gridPanel.setLayout(grid);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(this.m_lblSave, constraints);
		gridPanel.add(this.m_lblSave);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		grid.setConstraints(this.m_txtPath, constraints);
		gridPanel.add(this.m_txtPath);
		constraints.gridx = 1;
		constraints.gridy = 1;
		grid.setConstraints(this.m_btnTarget, constraints);
		gridPanel.add(this.m_btnTarget);
		
		flowPanel.add(gridPanel);
		
		this.add(flowPanel, BorderLayout.WEST);

	}

	@Override
	protected void load() {
		
	}

	@Override
	protected void store() {
		
	}

	@Override
	public String getHelpItemId() {
		return null;
	}

	@Override
	protected boolean validateControls() {
		boolean nextPage = false;
		// Only a non-empty path ending in a dot plus the extension passes, and only then is the
		// output path pushed into the device, so the device keeps its earlier value while the page
		// is invalid.
		if ((this.m_txtPath.getText() != null) && (!this.m_txtPath.getText().isEmpty()) && this.m_txtPath.getText().toLowerCase().endsWith("." + fileExtension)) {
			
			device.setOutputPath(m_txtPath.getText());
			nextPage = true;
		}
		
		return nextPage;					
	}
	
	private final class DoItAction extends AbstractAction
	{
	public DoItAction()
	{
	super("Browse");
	}
	public void actionPerformed(ActionEvent e)
	{
	chooser.setDialogType(JFileChooser.SAVE_DIALOG);
	FileNameExtensionFilter filter = new FileNameExtensionFilter(fileDescription + " (*." + fileExtension.toLowerCase() + ")", fileExtension.toLowerCase());
	chooser.setFileFilter(filter);
	// drop the first filter (initially "All files") so only the extension filter remains
	chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]); 
	// A null path opens the chooser in its default directory; a file path opens it in that file's
	// parent folder.
	chooser.setCurrentDirectory(path);
	
	int status = chooser.showSaveDialog(null);
	// Cancelling leaves the field and the stored property untouched; only an approved choice is
	// taken over.
	if (chooser.getSelectedFile() != null) {
		
		if ((status == JFileChooser.APPROVE_OPTION)) {
			if (chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith("." + fileExtension.toLowerCase())) {
				m_txtPath.setText(chooser.getSelectedFile().getAbsolutePath());
				
				//Remembering the destination path
				propertyHandler.setProperty("Destination", chooser.getSelectedFile().getAbsolutePath());
		    }else{
			    // A name without the extension gets it appended, so choosing "C:\out\plc" with
			    // extension "scl" yields "C:\out\plc.scl" in both the field and the stored
			    // property.
			    m_txtPath.setText(chooser.getSelectedFile().getAbsolutePath() + "." + fileExtension.toLowerCase());
			    
			    //remembering the path with the missing extension appended
			    propertyHandler.setProperty("Destination", chooser.getSelectedFile().getAbsolutePath() + "." + fileExtension.toLowerCase());
		      }
		
		}
	}
	
	}
	}

}
