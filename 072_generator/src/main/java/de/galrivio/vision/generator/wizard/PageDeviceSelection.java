/*
 * Wizard page where the user picks one of three devices with radio buttons; the choice goes into
 * the shared DeviceObject and the persisted properties. createControls must run before
 * createLayout, because the layout adds the buttons that createControls builds. selection()
 * applies the choice once at creation, from the restored value, and again on each button click, so
 * the device object holds a choice as soon as the page is built.
 */
package de.galrivio.vision.generator.wizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.vision.generator.plc.DeviceObject;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PageDeviceSelection extends AbstractPropertyPage {
	private DeviceObject device;

	private JRadioButton m_rbtPI50;
	private JRadioButton m_rbtPIM60;
	private JRadioButton m_rbtP30;
	private ButtonGroup m_Group;
	private PropertyHandler propertyHandler;

	public PageDeviceSelection(PropertyHandler lastlocation, DeviceObject device) {
		propertyHandler = lastlocation;
		this.device = device;
	}

	@Override
	protected void createControls() {
		setTitle("Device selection");
		setSubTitle("<HTML>Please select a device</HTML>");

		m_rbtPI50 = new JRadioButton("SICK Inspector PI50");
		m_rbtPIM60 = new JRadioButton("SICK Inspector PIM60");
		m_rbtP30 = new JRadioButton("SICK Inspector P30");

		m_rbtPI50.setFocusable(false);
		m_rbtPIM60.setFocusable(false);
		m_rbtP30.setFocusable(false);

		m_Group = new ButtonGroup();

		m_Group.add(m_rbtPI50);
		m_Group.add(m_rbtPIM60);
		m_Group.add(m_rbtP30);

		m_rbtPI50.addActionListener(new Listener());
		m_rbtPIM60.addActionListener(new Listener());
		m_rbtP30.addActionListener(new Listener());

		// Restore the last selected device
		String lastSelection = propertyHandler.getPropertie("Device");

		// The stored value is matched exactly against the three keys that selection() writes, and
		// any other value falls back to the first device. For example, a stored "PIM60" selects
		// the second button, while "pim60" selects PI50.
		if (lastSelection.equals("PI50")) {
			m_rbtPI50.setSelected(true);
		} else {
			if (lastSelection.equals("PIM60")) {
				m_rbtPIM60.setSelected(true);
			} else {
				if (lastSelection.equals("P30")) {
					m_rbtP30.setSelected(true);
				} else {
					m_rbtPI50.setSelected(true);
				}

			}
		}
		selection();
	}

	@Override
	protected void createLayout() {
		setLayout(new GridLayout(1, 1));

		JPanel radioPanel = new JPanel();
		// Four rows for three buttons leave the last grid row empty.
		radioPanel.setLayout(new GridLayout(4, 0));

		radioPanel.add(m_rbtPI50);
		radioPanel.add(m_rbtPIM60);
		radioPanel.add(m_rbtP30);

		add(radioPanel);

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
		return true;
	}

	/**
	 * The button group allows one selected button, so at most one branch runs. Each branch sets
	 * the device's name and type configuration file, and saves the same name under "Device" for
	 * the next start.
	 */
	private void selection() {
		if (m_rbtPI50.isSelected()) {
			device.setSensorProperies("PI50", "doc/TypeConfig_PI50.xml");
			propertyHandler.setProperty("Device", "PI50");
		}
		if (m_rbtPIM60.isSelected()) {
			device.setSensorProperies("PIM60", "doc/TypeConfig_PIM60.xml");
			propertyHandler.setProperty("Device", "PIM60");
		}
		if (m_rbtP30.isSelected()) {
			device.setSensorProperies("P30", "doc/TypeConfig_P30.xml");
			propertyHandler.setProperty("Device", "P30");
		}
	}

	private final class Listener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			selection();
		}

	}

}
