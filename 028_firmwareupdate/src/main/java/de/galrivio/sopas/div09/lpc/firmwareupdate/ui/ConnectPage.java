/*
 * Lets the user pick one serial port for the update and hands that choice to the owning
 * FirmwareUpdateSheet. createControls fills a single-selection list with the system names of the
 * serial ports jSerialComm reports at that moment. load lays out a caption and the scrolled list.
 * validateControls passes only while an entry is selected, and when the page is deactivated
 * store(int) passes the selected name to the sheet's setComport.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import com.fazecast.jSerialComm.SerialPort;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

final class ConnectPage extends AbstractPropertyPage {

	private final FirmwareUpdateSheet m_firmwareUpdateSheet;

	ConnectPage(final FirmwareUpdateSheet a_firmwareUpdateSheet) {
		m_firmwareUpdateSheet = a_firmwareUpdateSheet;
	}

	/** The shared resource driver for this package */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ConnectPage.class);

	// --------------------------------------------------------------------------

	private JList<?> comPortList;

	// --------------------------------------------------------------------------

	@Override
	protected void createControls() {
		// The port list is read only once, here, so ports attached later do not appear. With no
		// ports the list is empty and the page can never validate.
		comPortList = new JList<>(listComPorts());
		comPortList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		registerValidatedControl(comPortList);
	}

	@Override
	protected void createLayout() {
		setLayout(new GridLayout());
		setTitle(RES.getString("Connect.Title"));
		setSubTitle(RES.getString("Connect.Subtitle"));
	}

	@Override
	protected void load() {
		final int X0 = 0;
		final int Y0 = 0;
		// Replaces the GridLayout set in createLayout. Row 1 stays empty and takes no space in a
		// GridBagLayout, so the list sits directly under the caption.
		setLayout(new GridBagLayout());
		final GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(0, 0, 0, 0);
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = X0;
		l_constraints.gridy = Y0;
		add(new JLabel(RES.getString("Connect.Comport") + ":"), l_constraints);
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = X0;
		l_constraints.gridy = Y0 + 2;
		l_constraints.fill = GridBagConstraints.BOTH;
		final JScrollPane l_scrollPane =
		    new JScrollPane(comPortList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(l_scrollPane, l_constraints);
	}

	@Override
	public void store(final int a_reason) {
		super.store(a_reason);
		if (a_reason == REASON_PAGE_DEACTIVATE) {
			// The cast holds because the list is built from a String array. With nothing selected,
			// null is passed to the sheet.
			m_firmwareUpdateSheet.setComport((String) comPortList.getSelectedValue());
		}
	}

	@Override
	protected void store() {

	}

	@Override
	public String getHelpItemId() {
		return null;
	}

	private String[] listComPorts() {
		final SerialPort[] ports = SerialPort.getCommPorts();
		return Arrays.stream(ports).map(port -> port.getSystemPortName()).toArray(String[]::new);
	}

	@Override
	protected boolean validateControls() {
		if (comPortList.getSelectedValue() != null) {
			return true;
		}
		return false;
	}

}
