/*
 * Wizard page where the user enters the number of the data block to generate, prefilled with 100.
 * validateControls checks the registered text field. It colours the field red for invalid input
 * and, for valid input, writes the number as text into the shared DeviceObject.
 */
package de.galrivio.vision.generator.wizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.vision.generator.plc.DeviceObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PageStep7Properties extends AbstractPropertyPage {
	
	private DeviceObject device;
	private JLabel m_lblDbNumber;
	private JLabel m_lblDbPrefix;
	private JTextField m_txtDbNumber;

	private final class Listener implements KeyListener {
		public void keyPressed(KeyEvent e) {
		}
		public void keyReleased(KeyEvent e) {
		}
		public void keyTyped(KeyEvent e) {
		}
	}
	
	public PageStep7Properties(DeviceObject device) {
		this.device = device;
	}

	@Override
	protected void createControls() {
		this.m_lblDbNumber = new JLabel("<HTML><B>DB number:</B></HTML>");
		this.m_lblDbPrefix = new JLabel("DB" + "  ");
		this.m_txtDbNumber = new JTextField(8);
		
		this.setTitle("Define data block (DB) number");
		this.setSubTitle("Define the DB number you would like to use in your PLC program");
	
		// Default shown on first display; it passes validation, so the page can be accepted
		// without edits.
		this.m_txtDbNumber.setText("100");
		this.m_txtDbNumber.addKeyListener(new Listener());
		
		this.registerValidatedControl(m_txtDbNumber);
	}

	@Override
	protected void createLayout() {
		this.setLayout(new BorderLayout());
		JPanel flowPanel = new JPanel(new FlowLayout());
		JPanel gridPanel = new JPanel();
		JPanel gridPanel2 = new JPanel();
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		
		gridPanel.setLayout(grid);
		// Both panels share one GridBagLayout, which keeps a separate copy of the constraints for
		// each component, so reusing it across the two panels works.
		gridPanel2.setLayout(grid);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		grid.setConstraints(this.m_lblDbPrefix, constraints);
		gridPanel.add(this.m_lblDbPrefix);
		constraints.gridx = 1;
		constraints.gridy = 0;
		grid.setConstraints(this.m_txtDbNumber, constraints);
		gridPanel.add(this.m_txtDbNumber);

		constraints.gridx = 0;
		constraints.gridy = 0;
		// The WEST anchor is set only after the prefix and field were placed, so it applies to the
		// heading label and the inner panel but not to those two.
		constraints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(this.m_lblDbNumber, constraints);
		gridPanel2.add(this.m_lblDbNumber);

		constraints.gridx = 0;
		constraints.gridy = 1;
		// Gives the row that holds the prefix and field the panel's extra vertical space.
		constraints.weighty = 2.0;
		grid.setConstraints(gridPanel, constraints);
		gridPanel2.add(gridPanel);
		
		flowPanel.add(gridPanel2);
		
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
		boolean valid = false;
		
		// \D matches any non-digit, so a single find rejects the input; with the empty and length
		// checks, "100" and "0042" pass while "", "12a", "-5" and "12345" fail.
		Pattern p = Pattern.compile("\\D");
		Matcher text = p.matcher(m_txtDbNumber.getText());
		
		// only up to four digits are accepted
		if ((m_txtDbNumber.getText().isEmpty()) || text.find() || (m_txtDbNumber.getText().length() > 4)) {
			m_txtDbNumber.setBackground(Color.RED);
		}else{
			m_txtDbNumber.setBackground(Color.WHITE);
			device.setDataBlockNumber(m_txtDbNumber.getText());
			valid = true;
		}
		
		return valid;					
	}

}
