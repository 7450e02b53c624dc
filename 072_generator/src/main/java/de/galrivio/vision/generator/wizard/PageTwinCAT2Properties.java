/*
 * Wizard page where the user names the function to generate; the name gets the prefix F_ for the
 * function and ST_ for the accompanying structure. load prefills the field with the device's
 * sensor name. Each validateControls run colours the field and refreshes the structure preview.
 * When the text is valid, that run also writes the prefixed function and structure names into the
 * shared DeviceObject. getFunctionName exposes the raw typed name to other code.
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

public class PageTwinCAT2Properties extends AbstractPropertyPage {

	private DeviceObject device;
	private JLabel m_lblFunctionName;
	private JLabel m_lblFunctionPrefix;
	private JTextField m_txtFunctionName;
	private JLabel m_lblStructureName;
	/**
	 * Shows the structure name that the current text would produce, updated on every validation.
	 */
	private JLabel m_lblGenStructName;
	
	public PageTwinCAT2Properties(DeviceObject device) {
		this.device = device;
	}

	@Override
	protected void createControls() {
		this.m_lblFunctionName = new JLabel("<HTML><B>Function name:</B></HTML>");
		this.m_lblFunctionPrefix = new JLabel("F_  ");
		this.m_txtFunctionName = new JTextField(20);
		
		this.m_lblStructureName = new JLabel("<HTML><B>Structure name:</B></HTML>");
		this.m_lblGenStructName = new JLabel("");
		
		this.setTitle("Define function name");
		this.setSubTitle("<HTML>Define the function name you would like to use in your PLC program" +
				         "<BR>Additonaly a structure with a corresponding name will be generated</HTML>");
		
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
		// panel1, mainPanel and panel2 all use this one GridBagLayout; its constraints are held
		// per component, so each panel still lays out only its own children.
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
		// The anchor is changed only after the prefix and field were placed in panel1, so they
		// stay centred while the heading, panel1, the spacer and panel2 align left.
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
		// Blank panel in row 2 that keeps the name entry apart from the structure preview.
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
		// The sensor name is only a suggestion; it must still satisfy the word-character and
		// length rules below.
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
		
		// \W finds any character that is not a letter, digit or underscore; together with the
		// empty and over-20 checks, "Cam_1" is accepted and "Cam.1" or a 21-character name is
		// rejected.
		Pattern p = Pattern.compile("\\W");
		Matcher text = p.matcher(m_txtFunctionName.getText());
		
		// only word characters, at most 20 of them
		if ((m_txtFunctionName.getText().isEmpty()) || text.find() || (m_txtFunctionName.getText().length() > 20)) {
			m_txtFunctionName.setBackground(Color.RED);
			m_lblGenStructName.setText("ST_");
		}else{
			m_txtFunctionName.setBackground(Color.WHITE);
			m_lblGenStructName.setText("ST_" + m_txtFunctionName.getText());
			// For "Cam_1" the device gets function name "F_Cam_1" and structure name "ST_Cam_1"; a
			// rejected entry leaves the device's previous names as they were.
			device.setBlockName("F_" + this.m_txtFunctionName.getText());
			device.setStructureName("ST_" + this.m_txtFunctionName.getText());
			valid = true;
		}
		
		return valid;					
	}
	
	/**
	 * Returns the text as typed, without the F_ prefix and whether or not it has passed
	 * validation.
	 */
	public String getFunctionName() {
		return m_txtFunctionName.getText();
	}
}
