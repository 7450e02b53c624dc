/*
 * Wizard page where the user names the function block to generate; the entered name gets the
 * prefix FB_ for the block and ST_ for the matching data type. load fills the field from the
 * device's sensor name. Each validateControls run checks the text and marks the field red or
 * white. It also updates the data type preview label and, when the text is valid, stores both
 * prefixed names in the shared DeviceObject.
 */
package de.galrivio.vision.generator.wizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.vision.generator.plc.DeviceObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PageTIA12Properties extends AbstractPropertyPage {

	private DeviceObject device;
	private JLabel m_lblFunctionName;
	private JLabel m_lblFunctionPrefix;
	private JTextField m_txtFunctionName;
	private JLabel m_lblStructureName;
	/**
	 * Preview of the derived data type name, refreshed on each validation.
	 */
	private JLabel m_lblGenStructName;
	
	
	public PageTIA12Properties(DeviceObject device) {
		this.device = device;
	}

	@Override
	protected void createControls() {
		this.m_lblFunctionName = new JLabel("<HTML><B>Function block name:</B></HTML>");
		this.m_lblFunctionPrefix = new JLabel("FB_ ");
		this.m_txtFunctionName = new JTextField(20);
		
		this.m_lblStructureName = new JLabel("<HTML><B>Data type name:</B></HTML>");
		this.m_lblGenStructName = new JLabel("");
		
		this.setTitle("Define function name");
		this.setSubTitle("<HTML>Define the function block name you would like to use in your PLC program" +
				         "<BR>Additonaly a data type with a corresponding name will be generated</HTML>");
		
		this.registerValidatedControl(m_txtFunctionName);
	}

	@Override
	protected void createLayout() {
		this.setLayout(new BorderLayout());
		JPanel flowPanel = new JPanel(new FlowLayout());
		JPanel panel1 = new JPanel();
		JPanel mainPanel = new JPanel();
		JPanel panel2 = new JPanel();
		JPanel blankPanel = new JPanel();
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		
		panel1.setLayout(grid);
		// One GridBagLayout serves panel1, mainPanel and panel2; it stores constraints per
		// component, so the shared instance lays out each panel's own children.
		mainPanel.setLayout(grid);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		grid.setConstraints(this.m_lblFunctionPrefix, constraints);
		panel1.add(this.m_lblFunctionPrefix);
		constraints.gridx = 1;
		constraints.gridy = 0;
		grid.setConstraints(this.m_txtFunctionName, constraints);
		panel1.add(this.m_txtFunctionName);

		constraints.gridx = 0;
		constraints.gridy = 0;
		// From here on the anchor stays WEST for every later component, including panel1, the
		// spacer and panel2, while the prefix and field inside panel1 keep the default centre
		// anchor.
		constraints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(this.m_lblFunctionName, constraints);
		mainPanel.add(this.m_lblFunctionName);
		
		panel2.setLayout(grid);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		grid.setConstraints(this.m_lblStructureName, constraints);
		panel2.add(this.m_lblStructureName);
		constraints.gridx = 0;
		constraints.gridy = 1;
		grid.setConstraints(this.m_lblGenStructName, constraints);
		panel2.add(this.m_lblGenStructName);

		constraints.gridx = 0;
		constraints.gridy = 1;
		grid.setConstraints(panel1, constraints);
		mainPanel.add(panel1);

		constraints.gridx = 0;
		constraints.gridy = 2;
		// Empty panel in row 2 that spaces the name entry apart from the data type preview.
		grid.setConstraints(blankPanel, constraints);
		mainPanel.add(blankPanel);

		constraints.gridx = 0;
		constraints.gridy = 3;
		grid.setConstraints(panel2, constraints);
		mainPanel.add(panel2);
		
		flowPanel.add(mainPanel);
		
		this.add(flowPanel, BorderLayout.WEST);
	}

	@Override
	protected void load() {
		// Prefills the name with the device's sensor name, which still has to pass
		// validateControls.
		this.m_txtFunctionName.setText(this.device.getSensorName());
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
		boolean valid = false;
		
		// \W matches any character other than a letter, digit or underscore, so "Cam_1" passes
		// while "Cam-1" or "Cam 1" fail; the length check caps the name at 20 characters.
		Pattern p = Pattern.compile("\\W");
		Matcher text = p.matcher(m_txtFunctionName.getText());
		
		// only word characters, at most 20 of them
		if ((m_txtFunctionName.getText().isEmpty()) || text.find() || (m_txtFunctionName.getText().length() > 20)) {
			m_txtFunctionName.setBackground(Color.RED);
			m_lblGenStructName.setText("ST_");
		}else{
			m_txtFunctionName.setBackground(Color.WHITE);
			m_lblGenStructName.setText("ST_" + m_txtFunctionName.getText());
			// For "Cam_1" the device receives block name "FB_Cam_1" and structure name "ST_Cam_1";
			// on invalid input the device keeps its previous names and the preview falls back to
			// the bare prefix.
			device.setBlockName("FB_" + this.m_txtFunctionName.getText());
			device.setStructureName("ST_" + this.m_txtFunctionName.getText());
			valid = true;
		}
		
		return valid;					
	}
}
