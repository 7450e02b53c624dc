/*
 * Builds the connection settings page. A combo box picks TCP/IP, Serial, USB or IOLink, and a card
 * layout below it shows the matching settings panel. The serial and IOLink COM port boxes are kept
 * in step, so both edit the same port value. The constructor reads the available COM ports before
 * it builds the panels, because the port boxes are filled from that list. setToPage loads the
 * communication scope into the widgets, and getFromPage writes every widget back whatever type is
 * selected.
 */
package de.galrivio.deployment.packageloader.gui.config.pages;

import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsRepository;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.packageloader.gui.config.JIPField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConnectionPage extends Page {

	/**
	 * Each item's text is also the name of a card in _SettingsPanel, so the item strings and card
	 * names must match exactly.
	 */
	private JComboBox<String> _Connection = new JComboBox<String>();
	private JPanel _SettingsPanel = new JPanel();

	private JIPField _ipAddr = new JIPField();
	private JTextField _port = new JTextField(5);

	private JComboBox<String> _comPort = new JComboBox<String>();
	/**
	 * The IOLink copy of _comPort, which buildMirror keeps showing the same text.
	 */
	private JComboBox<String> _comPortMirror = new JComboBox<String>();
	private JComboBox<String> _baudRate = new JComboBox<String>();
	private JComboBox<String> _databits = new JComboBox<String>();
	private JComboBox<String> _stopbits = new JComboBox<String>();
	private JComboBox<String> _parity = new JComboBox<String>();
	private JCheckBox _cbTransferFromDevice = new JCheckBox("receive transfersize from device");

	/**
	 * Filled once by createPortList and not refreshed while the page exists.
	 */
	private Vector<String> _portList = new Vector<String>();
	private JPanel _pane;

	public ConnectionPage() {			
		// Must run before createConnectionPane, because getSerialPane and getIOLinkPane copy
		// _portList into their combo boxes.
		createPortList();
		_pane = createConnectionPane();		
	}

	// Erzeuge die Panels für die einzelnen Reiter
	private JPanel createConnectionPane() {
		JPanel connectionPane = new JPanel();
		connectionPane.setLayout(new BorderLayout());
	    JPanel connectionTypePanel = new JPanel();
	    connectionTypePanel.setLayout(new BorderLayout());
	    connectionTypePanel.setBorder(BorderFactory.createTitledBorder("Connection:"));	    
	    connectionTypePanel.add(_Connection);
	    connectionPane.add(connectionTypePanel, BorderLayout.NORTH);
		// TCP/IP is added first, so it becomes the initial selection and matches the first card
		// the CardLayout shows.
		_Connection.addItem("TCP/IP");

		_Connection.addItem("Serial");
		_Connection.addItem("USB");
		_Connection.addItem("IOLink");
		
		// Im SettingsPanel je nach Connection ein anderes Panel zeigen
		final CardLayout cardlayout = new CardLayout();
		_SettingsPanel.setLayout(cardlayout);
		// The card names are the same strings as the _Connection items, which lets the listener
		// below show a card by the selected item's text.
		_SettingsPanel.add(getTCPPane(),"TCP/IP");
		_SettingsPanel.add(getSerialPane(),"Serial");
		_SettingsPanel.add(getUSBPane(),"USB");
		_SettingsPanel.add(getIOLinkPane(),"IOLink");
		
		// This is wired only after both boxes have been filled, so no mirroring listener exists
		// while their items are added.
		buildMirror(_comPort, _comPortMirror);
		
		// The listener runs for both the deselected and the selected item, so it first shows the
		// old card and then the new one. The card left showing always matches the selection.
		_Connection.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				cardlayout.show(_SettingsPanel, e.getItem().toString());
			}
		});

		connectionPane.add(_SettingsPanel, BorderLayout.CENTER);
		// Placed outside the card panel, so it stays visible for every connection type.
		connectionPane.add(_cbTransferFromDevice, BorderLayout.SOUTH);
		return connectionPane;
	}



	private Component getSerialPane() {
		JPanel pane = new JPanel();
		pane.setBorder(BorderFactory.createTitledBorder("Serialport settings"));
		pane.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints constraints = new java.awt.GridBagConstraints();

		// Settings for the label column (gridx 0): labels are right-aligned and not stretched.
		constraints.anchor = java.awt.GridBagConstraints.EAST;
		constraints.ipadx = 4;
		constraints.ipady = 0;
		constraints.fill = java.awt.GridBagConstraints.NONE;

		constraints.gridx = 0;
		constraints.gridy = 0;
		pane.add(new JLabel("COM Port :"),constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		pane.add(new JLabel("Baudrate :"),constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		pane.add(new JLabel("Databits :"),constraints);
		constraints.gridx = 0;
		constraints.gridy = 3;
		pane.add(new JLabel("Stopbits :"),constraints);
		constraints.gridx = 0;
		constraints.gridy = 4;
		pane.add(new JLabel("Parity :"),constraints);		

		// Settings for the widget column (gridx 1): widgets are left-aligned, stretched
		// horizontally and given 1-pixel insets.
		constraints.anchor = java.awt.GridBagConstraints.WEST;
		constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraints.insets = new java.awt.Insets(1, 1, 1, 1);

		constraints.gridx = 1;
		constraints.gridy = 0;
		// Editable, so the user can type a port or baud rate that is not in the list, and
		// setCombobox can show a stored value that is not in the list through the editor.
		_comPort.setEditable(true);
		_baudRate.setEditable(true);

		for (String port : _portList) {
			_comPort.addItem(port);
		}
		pane.add(_comPort, constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;		
		_baudRate.addItem("300");
		_baudRate.addItem("1200");
		_baudRate.addItem("2400");
		_baudRate.addItem("4800");
		_baudRate.addItem("9600");
		_baudRate.addItem("14400");
		_baudRate.addItem("19200");
		_baudRate.addItem("38400");
		_baudRate.addItem("57600");
		_baudRate.addItem("115200");
		_baudRate.addItem("230400");
		_baudRate.addItem("250000");
		_baudRate.addItem("460800");
		_baudRate.addItem("500000");
		_baudRate.addItem("921600");
		pane.add(_baudRate, constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;	
		_databits.addItem("5");
		_databits.addItem("6");
		_databits.addItem("7");
		_databits.addItem("8");	
		pane.add(_databits, constraints);

		constraints.gridx = 1;
		constraints.gridy = 3;	
		_stopbits.addItem("1");
		_stopbits.addItem("2");
		pane.add(_stopbits, constraints);

		constraints.gridx = 1;
		constraints.gridy = 4;
		_parity.addItem("none");
		_parity.addItem("odd");
		_parity.addItem("even");		
		pane.add(_parity, constraints);

		return pane;
	}



	/**
	 * Shows only a COM port field, using the mirror box, so a port chosen here also appears on the
	 * Serial card.
	 */
	private Component getIOLinkPane() {
		JPanel pane = new JPanel();
		pane.setBorder(BorderFactory.createTitledBorder("Serialport settings"));
		pane.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints constraints = new java.awt.GridBagConstraints();

		constraints.anchor = java.awt.GridBagConstraints.EAST;
		constraints.ipadx = 4;
		constraints.ipady = 0;
		constraints.fill = java.awt.GridBagConstraints.NONE;

		constraints.gridx = 0;
		constraints.gridy = 0;
		pane.add(new JLabel("COM Port :"),constraints);

		constraints.anchor = java.awt.GridBagConstraints.WEST;
		constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraints.insets = new java.awt.Insets(1, 1, 1, 1);

		constraints.gridx = 1;
		constraints.gridy = 0;
		_comPortMirror.setEditable(true);

		for (String port : _portList) {
			_comPortMirror.addItem(port);
		}
		pane.add(_comPortMirror, constraints);
		return pane;
	}
	
	/**
	 * Each listener copies the other box's selected text into its partner through setCombobox.
	 * Choosing "COM3" in either box therefore selects or shows "COM3" in the other.
	 */
	private void buildMirror(final JComboBox<String> from, final JComboBox<String> to) {		
		from.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				Page.setCombobox(to, from.getSelectedItem().toString());				
			}
		});
		to.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				Page.setCombobox(from, to.getSelectedItem().toString());				
			}
		});
		
	}	
	
	
	/**
	 * Layout: the IP address is in row 0, a spacer is in row 1 and the port is in row 2.
	 */
	private Component getTCPPane() {
		JPanel pane = new JPanel();
		pane.setBorder(BorderFactory.createTitledBorder("TCP/IP settings"));
		pane.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints constraints = new java.awt.GridBagConstraints();

		constraints.anchor = java.awt.GridBagConstraints.EAST;
		constraints.ipadx = 4;
		constraints.ipady = 0;
		constraints.fill = java.awt.GridBagConstraints.NONE;

		constraints.gridx = 0;
		constraints.gridy = 0;
		pane.add(new JLabel("IP-Address:"),constraints);

		
		constraints.gridx = 0;
		constraints.gridy = 2;
		pane.add(new JLabel("Port:"),constraints);		

		constraints.gridx = 1;
		constraints.gridy = 1;
		// A 10-pixel-high rigid area in the otherwise empty row 1 adds a vertical gap between the
		// IP address row and the port row.
		pane.add(Box.createRigidArea(new Dimension(3, 10)),constraints);

		constraints.anchor = java.awt.GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = 0;
		pane.add(_ipAddr, constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;
		pane.add(_port, constraints);

		return pane;
	}

	private Component getUSBPane() {
		JPanel pane = new JPanel();
		pane.setBorder(BorderFactory.createTitledBorder("USB settings"));
		return pane;
	}


	/**
	 * If javax.comm reports no ports, a single "COM1" entry is added instead, so the port boxes
	 * never start empty.
	 */
	private void createPortList() {
		Enumeration<?> pList = CommPortIdentifier.getPortIdentifiers();
		if (pList.hasMoreElements()) {
			while (pList.hasMoreElements()) {
				CommPortIdentifier cpi = (CommPortIdentifier) pList.nextElement();
				_portList.add(cpi.getName());
			}
		} else {
			_portList.add("COM1");
		}
	}

	public String getTitle(){
		return "Connection";
	}

	public Component getPanel(){		
		return _pane;		
	}

	public void setToPage(SettingsRepository settingsIn) {
		SettingsScope communicationSettings = settingsIn.getCommunicationSettings();
		ConnectionSettingsAccessor cAccess = ConnectionSettingsAccessor.with(communicationSettings);
		_ipAddr.setText(cAccess.getIPAddr());
		_port.setText(cAccess.getPort());
		// Selecting a port here also updates _comPortMirror through the listeners set up by
		// buildMirror.
		setCombobox(_comPort, cAccess.getCOMPort());
		setCombobox(_baudRate, cAccess.getBaudRate());
		setCombobox(_databits, cAccess.getDatabits());
		setCombobox(_stopbits, cAccess.getStopbits());
		setCombobox(_parity, cAccess.getParity());
		// If this selects a different type, the item listener switches the visible card to match.
		setCombobox(_Connection, cAccess.getType());
		// The box is ticked only for the value "true" in any letter case; any other stored value
		// leaves it unticked.
		_cbTransferFromDevice.setSelected(communicationSettings.get("TRANSFERSIZEBYDEVICE").equalsIgnoreCase("true"));
	}

	public void getFromPage(SettingsRepository settingsIn) {
		SettingsScope settings = settingsIn.getCommunicationSettings();		
		ConnectionSettingsAccessor cAccess = ConnectionSettingsAccessor.with(settings);
		cAccess.setIPAddr(_ipAddr.getText());
		cAccess.setPort(_port.getText());
		// Both the serial and the TCP values are written regardless of the selected type, so the
		// settings for the types not in use are kept as well.
		cAccess.setCOMPort(_comPort.getSelectedItem().toString());
		cAccess.setBaudRate(_baudRate.getSelectedItem().toString());
		cAccess.setDatabits(_databits.getSelectedItem().toString());
		cAccess.setStopbits(_stopbits.getSelectedItem().toString());
		cAccess.setParity(_parity.getSelectedItem().toString());
		cAccess.setType(_Connection.getSelectedItem().toString());
		
		// An unticked box is stored as an empty string rather than "false"; setToPage reads that
		// back as unticked.
		settings.set("TRANSFERSIZEBYDEVICE", _cbTransferFromDevice.isSelected() ? "true" : "");
	}

}
