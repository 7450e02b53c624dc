/*
 * Wizard page where the user picks a PLC environment from a combo box and a communication
 * interface from two radio buttons; the choice is written into the shared DeviceObject and into
 * the persisted properties. Each combo entry fixes which interface is allowed: the first five
 * entries permit only TCP/IP and the last permits only EtherCAT. plcSelection() therefore enables
 * and selects the matching button, and comSelection() copies the selected button into the device.
 * createControls restores the last combo entry from the stored "Engineeringtool" and "Comment"
 * values, then runs both methods once so the device is filled before the user acts.
 */
package de.galrivio.vision.generator.wizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.vision.generator.plc.DeviceObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PagePLCSelection extends AbstractPropertyPage {
	private DeviceObject device;

	private JLabel m_lblPlcSelection;
	private JLabel m_lblCommSelection;
	private JComboBox m_cbxPlcSelection;
	/**
	 * Entry order is part of the logic: plcSelection() and the restore code in createControls
	 * refer to these entries by index 0 to 5. Inserting or reordering an entry therefore requires
	 * changing both places.
	 */
	private String[] plcType = { "Siemens S7-300 (Step7 V5.X)",
			"Siemens S7-1200 V1.x (TIA V12 or higher)",
			"Siemens S7-1200 V2.x / V3.x (TIA V12 or higher)",
			"Siemens S7-1200 V4.x (TIA V12 or higher)",
			"Siemens S7-1500 (TIA V12 or higher)", "Beckhoff (TwinCAT V2.X)" };

	private ButtonGroup m_Group;
	private JRadioButton m_rbtEtherCAT;
	private JRadioButton m_rbtTCP;

	private PropertyHandler propertyHandler;

	public PagePLCSelection(PropertyHandler lastlocation, DeviceObject device) {
		propertyHandler = lastlocation;
		this.device = device;
	}

	@Override
	protected void createControls() {
		setTitle("PLC selection");
		setSubTitle("<HTML>Please select a PLC environment and a communication interface</HTML>");

		m_lblPlcSelection = new JLabel("<HTML><B>PLC environment:</B></HTML>");
		m_lblCommSelection = new JLabel(
				"<HTML><B>Communication interface:</B></HTML>");

		m_cbxPlcSelection = new JComboBox<>(plcType);

		m_rbtEtherCAT = new JRadioButton("EtherCAT");
		m_rbtTCP = new JRadioButton("TCP/IP");

		m_rbtEtherCAT.setFocusable(false);
		m_rbtTCP.setFocusable(false);

		m_Group = new ButtonGroup();

		// The group keeps at most one interface selected, which lets comSelection() test both
		// buttons without conflicting writes.
		m_Group.add(m_rbtTCP);
		m_Group.add(m_rbtEtherCAT);

		m_cbxPlcSelection.addActionListener(new PlcListener());

		m_rbtTCP.addActionListener(new Listener());
		m_rbtEtherCAT.addActionListener(new Listener());

		// Restore the last selected PLC environment
		String lastPlcToolSelection = propertyHandler
				.getPropertie("Engineeringtool");

		String lastPlcCommentSelection = propertyHandler
				.getPropertie("Comment");

		// The restore maps the saved tool and comment strings, as written by plcSelection(), back
		// to a combo index. Entries 0 and 5 are matched by tool alone because their comment is
		// empty. The four entries sharing "TIA V12.x" also need the comment; for example, tool
		// "TIA V12.x" with comment "S7-1500" gives index 4. Unknown or mismatched values fall back
		// to index 0.
		if (lastPlcToolSelection.equals("Step7 V5.x")) {

			m_cbxPlcSelection.setSelectedIndex(0);

		} else {

			if ((lastPlcToolSelection.equals("TIA V12.x"))
					&& (lastPlcCommentSelection.equals("S7-1200 V1.x"))) {

				m_cbxPlcSelection.setSelectedIndex(1);
				plcSelection();
				comSelection();

				// Returning here skips the calls at the end of the method, which would only repeat
				// the two calls just made.
				return;

			} else {
				if ((lastPlcToolSelection.equals("TIA V12.x"))
						&& (lastPlcCommentSelection
								.equals("S7-1200 V2.x/V3.x"))) {

					m_cbxPlcSelection.setSelectedIndex(2);
					plcSelection();
					comSelection();

					return;
				} else {
					if ((lastPlcToolSelection.equals("TIA V12.x"))
							&& (lastPlcCommentSelection
									.equals("S7-1200 V4.x"))) {

						m_cbxPlcSelection.setSelectedIndex(3);
						plcSelection();
						comSelection();

						return;
					} else {
						if ((lastPlcToolSelection.equals("TIA V12.x"))
								&& (lastPlcCommentSelection
										.equals("S7-1500"))) {

							m_cbxPlcSelection.setSelectedIndex(4);
							plcSelection();
							comSelection();

							return;
						} else {
							if (lastPlcToolSelection.equals("TwinCAT V2.x")) {

								m_cbxPlcSelection.setSelectedIndex(5);
							} else {
								m_cbxPlcSelection.setSelectedIndex(0);
							}
						}
					}
				}
			}
		}

		// Running both methods here makes the device and the stored values match the shown
		// selection before any user action.
		plcSelection();
		comSelection();
	}

	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());

		JPanel flowPanel = new JPanel(new FlowLayout());
		JPanel mainPanel = new JPanel();
		JPanel blankPanel = new JPanel();

		JPanel panelLine1 = new JPanel();
		JPanel panelLine2 = new JPanel();
		JPanel panelLine3 = new JPanel();
		JPanel panelLine4 = new JPanel();

		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints straints = new GridBagConstraints();

		mainPanel.setLayout(grid);

		// All four line panels and the main panel share one GridBagLayout; panelLine4 then gets
		// its own GridLayout below.
		panelLine1.setLayout(grid);
		panelLine2.setLayout(grid);
		panelLine3.setLayout(grid);
		panelLine4.setLayout(grid);

		panelLine1.add(m_lblPlcSelection);
		panelLine2.add(m_cbxPlcSelection);
		panelLine3.add(m_lblCommSelection);

		// Zero rows and two columns place the two radio buttons side by side.
		panelLine4.setLayout(new GridLayout(0, 2));

		panelLine4.add(m_rbtTCP);
		panelLine4.add(m_rbtEtherCAT);

		straints.gridx = 0;
		straints.gridy = 0;
		straints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(panelLine1, straints);
		mainPanel.add(panelLine1);

		straints.gridx = 0;
		straints.gridy = 1;
		straints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(panelLine2, straints);
		mainPanel.add(panelLine2);

		straints.gridx = 0;
		straints.gridy = 2;
		straints.anchor = GridBagConstraints.WEST;
		// The empty panel in row 2 acts as a spacer between the PLC section and the interface
		// section.
		grid.setConstraints(blankPanel, straints);
		mainPanel.add(blankPanel);

		straints.gridx = 0;
		straints.gridy = 3;
		straints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(panelLine3, straints);
		mainPanel.add(panelLine3);

		straints.gridx = 0;
		straints.gridy = 4;
		straints.anchor = GridBagConstraints.WEST;
		grid.setConstraints(panelLine4, straints);
		mainPanel.add(panelLine4);

		flowPanel.add(mainPanel);

		add(flowPanel, "West");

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
	 * Each index sets the vendor, engineering tool and comment on the device, then restricts the
	 * interface. For example, index 5 disables TCP/IP and selects EtherCAT, while indices 0 to 4
	 * do the reverse. The tool and comment are then read back from the device and saved under the
	 * keys that createControls uses for the restore.
	 */
	private void plcSelection() {
		if (m_cbxPlcSelection.getSelectedIndex() == 0) {

			device.setPlcProperties("Siemens", "Step7 V5.x", "");

			m_rbtTCP.setEnabled(true);

			m_rbtEtherCAT.setEnabled(false);
			// Clearing the group first drops the old choice, so the button selected next is the
			// only one selected, even if the old choice was just disabled.
			m_Group.clearSelection();
			m_rbtTCP.setSelected(true);

			propertyHandler.setProperty("Engineeringtool",
					device.getPlcTool());
			propertyHandler.setProperty("Comment", device.getPlcComment());

		}

		if (m_cbxPlcSelection.getSelectedIndex() == 1) {
			device.setPlcProperties(
					"Siemens",
					"TIA V12.x",
					"S7-1200 V1.x");

			m_rbtTCP.setEnabled(true);

			m_rbtEtherCAT.setEnabled(false);
			m_Group.clearSelection();

			m_rbtTCP.setSelected(true);
			propertyHandler.setProperty("Engineeringtool",
					device.getPlcTool());
			propertyHandler.setProperty("Comment", device.getPlcComment());

		}

		if (m_cbxPlcSelection.getSelectedIndex() == 2) {

			device.setPlcProperties(
					"Siemens",
					"TIA V12.x",
					"S7-1200 V2.x/V3.x");
			m_rbtTCP.setEnabled(true);

			m_rbtEtherCAT.setEnabled(false);
			m_Group.clearSelection();
			m_rbtTCP.setSelected(true);

			propertyHandler.setProperty("Engineeringtool",
					device.getPlcTool());
			propertyHandler.setProperty("Comment", device.getPlcComment());

		}

		if (m_cbxPlcSelection.getSelectedIndex() == 3) {
			device.setPlcProperties("Siemens", "TIA V12.x",
					"S7-1200 V4.x");

			m_rbtTCP.setEnabled(true);

			m_rbtEtherCAT.setEnabled(false);
			m_Group.clearSelection();
			m_rbtTCP.setSelected(true);

			propertyHandler.setProperty("Engineeringtool",
					device.getPlcTool());
			propertyHandler.setProperty("Comment", device.getPlcComment());

		}

		if (m_cbxPlcSelection.getSelectedIndex() == 4) {

			device.setPlcProperties("Siemens", "TIA V12.x",
					"S7-1500");

			m_rbtTCP.setEnabled(true);

			m_rbtEtherCAT.setEnabled(false);
			m_Group.clearSelection();

			m_rbtTCP.setSelected(true);

			propertyHandler.setProperty("Engineeringtool",
					device.getPlcTool());
			propertyHandler.setProperty("Comment", device.getPlcComment());

		}

		if (m_cbxPlcSelection.getSelectedIndex() == 5) {
			device.setPlcProperties("Beckhoff", "TwinCAT V2.x",
					"");

			m_rbtTCP.setEnabled(false);

			m_rbtEtherCAT.setEnabled(true);
			m_Group.clearSelection();

			m_rbtEtherCAT.setSelected(true);

			propertyHandler.setProperty("Engineeringtool",
					device.getPlcTool());
			propertyHandler.setProperty("Comment", device.getPlcComment());

		}

	}

	/**
	 * Writes "TCP" or "EtherCAT" to the device and under "Communication". This class never reads
	 * "Communication" back, because on restore the interface is derived from the PLC entry.
	 */
	private void comSelection() {
		if (m_rbtTCP.isSelected()) {
			device.setCommunicationType("TCP");
			propertyHandler.setProperty("Communication", "TCP");
		}
		if (m_rbtEtherCAT.isSelected()) {
			device.setCommunicationType("EtherCAT");
			propertyHandler.setProperty("Communication", "EtherCAT");

		}

	}

	/**
	 * Reacts to combo box changes by recomputing only the PLC settings.
	 */
	private final class PlcListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			plcSelection();

		}

	}

	/**
	 * Shared by both radio buttons; clicking either one rewrites the communication type.
	 */
	private final class Listener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			comSelection();

		}

	}

}
