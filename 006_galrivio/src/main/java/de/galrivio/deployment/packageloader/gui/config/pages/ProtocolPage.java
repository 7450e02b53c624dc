/*
 * Builds the protocol page. It has a protocol box (COLA1, COLA2), a dialect box that is visible
 * only for COLA1, a hub address field enabled by a "Use Hub" checkbox, and a descriptions field.
 * The "..." button gets a device list through SOPASConnection and lets the user pick a hub address
 * in a modal chooser. setToPage and getFromPage move these values between the widgets and the
 * communication settings scope, where an empty hub address means no hub.
 */
package de.galrivio.deployment.packageloader.gui.config.pages;

import de.galrivio.deployment.abstraction.SOPASConnection;
import de.galrivio.deployment.broker.settings.ProtocolSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsRepository;
import de.galrivio.deployment.packageloader.gui.config.SubDeviceChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProtocolPage extends Page {
	/**
	 * Its state decides whether _HubAddressTF can be edited and whether getFromPage saves the
	 * address or an empty string.
	 */
	private JCheckBox _UseHubCB 				= new JCheckBox("Use Hub", false);
	private JTextField _HubAddressTF 			= new JTextField("");			
	private JTextField _DescriptionsTF 			= new JTextField("");

	private JComboBox<String> _Protocol 		= new JComboBox<String>();
	private JComboBox<String> _Dialect			= new JComboBox<String>();
	
	private JButton _selectHubDevice;
	private JPanel _pane;
	

	public ProtocolPage() {
		_pane = createProtocolPanel();
	}
	
	
	// Erzeuge die Panels für die einzelnen Protokolle
	private JPanel createProtocolPanel() {
		
		final JPanel protocolPanel = new JPanel();
		protocolPanel.setLayout(new BoxLayout(protocolPanel, BoxLayout.Y_AXIS));
		protocolPanel.setBorder(BorderFactory.createTitledBorder("Protocol:"));

		protocolPanel.add(_Protocol);
		protocolPanel.add(_Dialect);
		JPanel hubPanel = new JPanel();		
		hubPanel.setLayout(new java.awt.GridBagLayout());
		GridBagConstraints constraints = new java.awt.GridBagConstraints();
		constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraints.anchor = java.awt.GridBagConstraints.LINE_START;
			constraints.gridx = 0;
			constraints.gridy = 0;				
			hubPanel.add(_UseHubCB, constraints);

		// Sets the colour used for the address text while the field is disabled, that is, while
		// Use Hub is unticked.
		_HubAddressTF.setDisabledTextColor(Color.WHITE);		
		// Keeps the field's enabled state in step whenever the checkbox changes, whether the user
		// clicks it or code calls setSelected.
		_UseHubCB.addChangeListener(new ChangeListener() {			
			public void stateChanged(ChangeEvent e) {
				_HubAddressTF.setEnabled(_UseHubCB.isSelected());			
			}
		});
		
		constraints.gridx = 2;
		constraints.gridy = 0;
		_selectHubDevice = new JButton("...");
		hubPanel.add(_selectHubDevice, constraints);
		_selectHubDevice.addActionListener(new java.awt.event.ActionListener() {			
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				Vector<String> list = SOPASConnection.getDeviceList(getSettings());
				SubDeviceChooser dc = new SubDeviceChooser(list);
				dc.setLocation(_selectHubDevice.getLocationOnScreen());
				// Because the chooser is modal, setVisible blocks until it closes, so getHubAddr
				// is read only after the user has chosen.
				dc.setModal(true);
				dc.setVisible(true);
				String addr = dc.getHubAddr();
				// A null result unticks Use Hub, which disables the field but keeps its text;
				// getFromPage will then save "" as the hub address.
				if(addr!=null){													
						_UseHubCB.setSelected(true);						
						_HubAddressTF.setText(addr);					
				}else{
						_UseHubCB.setSelected(false);		
				}		
			}
			});
		constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;	
		constraints.gridx = 1;
		constraints.gridy = 0;
		hubPanel.add(_HubAddressTF, constraints);
		
		protocolPanel.add(hubPanel);
		_Protocol.addItem("COLA1");
		_Protocol.addItem("COLA2");

		// The listener is added after the items, so it does not run for the initial COLA1
		// selection; the dialect box starts visible, which already matches COLA1.
		_Protocol.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				String selectedColaProtocol = _Protocol.getSelectedItem().toString();
				// Any protocol other than COLA1 hides the dialect box.
				if(selectedColaProtocol.equals("COLA1")) {
					_Dialect.setVisible(true);
				}else  {
					_Dialect.setVisible(false);
				}
				
			}
		});

		_Dialect.addItem("Cola A");
		_Dialect.addItem("Cola B");

		// Needed once here because the change listener reacts only to later checkbox changes.
		_HubAddressTF.setEnabled(_UseHubCB.isSelected());
				
		constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;	
		constraints.gridx = 0;
		constraints.gridy = 1;
		hubPanel.add(new JLabel(" Descriptions: "), constraints);
		
		constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.gridheight = 2;		
		constraints.gridx = 1;
		constraints.gridy = 1;
		hubPanel.add(_DescriptionsTF, constraints);		
		
		return protocolPanel;
	}
	
	public String getTitle(){
		return "Protocol";
	}
	
	public Component getPanel(){
		return _pane;		
		
	}
	
	public void setToPage(SettingsRepository settingsIn) {
		ProtocolSettingsAccessor pAccess = ProtocolSettingsAccessor.with(settingsIn.getCommunicationSettings());

		// setCombobox selects by index, which fires _Protocol's action listener and so updates the
		// dialect box's visibility. Neither box is editable, so an unknown stored value leaves the
		// previous selection.
		setCombobox(_Protocol, pAccess.getColaProtocol());
		setCombobox(_Dialect, pAccess.getProtocol());
		String hubadd = pAccess.getHubAddress();
		
		_HubAddressTF.setText(hubadd);		
		// An empty stored address unticks Use Hub, and any non-empty address ticks it.
		_UseHubCB.setSelected( !hubadd.isEmpty());
		
		_DescriptionsTF.setText(pAccess.getDescriptionList());
	}

	public void getFromPage(SettingsRepository settingsIn) {
		ProtocolSettingsAccessor pAccess = ProtocolSettingsAccessor.with(settingsIn.getCommunicationSettings());

		pAccess.setColaProtocol(_Protocol.getSelectedItem().toString());
		// The dialect is saved even while its box is hidden for COLA2.
		pAccess.setProtocol(_Dialect.getSelectedItem().toString());
		// When Use Hub is unticked the address is saved as "", which setToPage reads back as
		// unticked.
		pAccess.setHubAddress(_UseHubCB.isSelected() ? _HubAddressTF.getText() : "");
		pAccess.setDescriptionList(_DescriptionsTF.getText());
	}
	
}
