/*
 * Wizard page where the user picks an exported XML configuration file, whose path is handed to the
 * DeviceObject. The text field is disabled, so after it is prefilled from the stored "Source" path
 * the user changes it only through the Browse action. Browse also writes the new choice back under
 * "Source" for the next start. validateControls accepts the page only for a path ending in .xml,
 * and on acceptance copies that path into the device.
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

/**
 * This page is responsible for loading the XML Description
 * 
 */
public class PageLoadConfiguration extends AbstractPropertyPage {
	private DeviceObject device;

	private JLabel m_lblLoad;
	private JButton m_btnLoad;
	private JTextField m_txtPath;

	/**
	 * One chooser kept for the page's lifetime, so each Browse reuses its settings.
	 */
	private JFileChooser chooser = new JFileChooser();
	/**
	 * The last stored source file, which may be null. It is used only to prefill the field and as
	 * the chooser's start location.
	 */
	private File path;

	private PropertyHandler propertyHandler;

	/****************
	 * Constructor
	 * 
	 * @param lastlocation
	 * @param device
	 */
	public PageLoadConfiguration(PropertyHandler lastlocation,
			DeviceObject device) {
		propertyHandler = lastlocation;
		this.device = device;
	}

	@Override
	protected void createControls() {
		m_lblLoad = new JLabel("<HTML><B>Load XML description:</B></HTML>");

		m_btnLoad = new JButton(new DoItAction());
		m_txtPath = new JTextField(50);

		setTitle("Load configuration file");
		setSubTitle("<HTML> Select the \"Ethernet Result Output\" file you exported using the \"Export...\" <br> button in SOPAS ET</html>");
		m_txtPath.setEnabled(false);

		path = propertyHandler.getPath("Source");

		if (path != null) {
			m_txtPath.setText(path.getAbsolutePath());
		}

		registerValidatedControl(m_txtPath);

	}

	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());

		JPanel flowPanel = new JPanel(new FlowLayout());

		JPanel gridPanel = new JPanel();

		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints straints = new GridBagConstraints();

		gridPanel.setLayout(grid);

		straints.gridx = 0;
		straints.gridy = 0;
		straints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(m_lblLoad, straints);
		gridPanel.add(m_lblLoad);

		straints.gridx = 0;
		straints.gridy = 1;
		grid.setConstraints(m_txtPath, straints);
		gridPanel.add(m_txtPath);

		straints.gridx = 1;
		straints.gridy = 1;
		grid.setConstraints(m_btnLoad, straints);
		gridPanel.add(m_btnLoad);

		flowPanel.add(gridPanel);

		add(flowPanel, BorderLayout.WEST);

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

		// Accepts any non-empty text whose lower-cased form ends in ".xml", for example
		// "C:\cfg\Result.XML". An empty field or "result.txt" returns false and leaves the
		// device's configuration path unchanged.
		if ((m_txtPath.getText() != null)
				&& (!m_txtPath.getText().isEmpty())
				&& (m_txtPath.getText().toLowerCase().endsWith(".xml"))) {

			device.setSopasConfigPath(m_txtPath.getText());

			return true;

		}
		return false;
	}

	private final class DoItAction extends AbstractAction {
		public DoItAction() {
			super("Browse");

		}

		@Override
		public void actionPerformed(final ActionEvent e) {

			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			// Removes the first filter in the chooser's list before setting the XML filter, so the
			// dialog offers XML files.
			chooser.removeChoosableFileFilter(chooser
					.getChoosableFileFilters()[0]);
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"XML File", "xml");
			chooser.setFileFilter(filter);

			// JFileChooser starts in the parent folder when given a file and in its default folder
			// when given null, so a missing stored path still opens a dialog.
			chooser.setCurrentDirectory(path);

			// Show the Open File Dialog
			int status = chooser.showOpenDialog(null);
			if ((chooser.getSelectedFile() != null)
					&& (status == JFileChooser.APPROVE_OPTION)) {
				m_txtPath.setText(chooser.getSelectedFile().getAbsolutePath());
				propertyHandler.setProperty("Source", chooser.getSelectedFile()
						.getAbsolutePath());

			}
		}
	}
}
