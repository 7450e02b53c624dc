package de.galrivio.div05.firmwaredownload.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * The dialog to choose which devices will be updated.
 */
public class ChooseDeviceDialog extends JDialog {
	
	/**
	 * Values returned by getChoiceNr.
	 */
	public static final int SELECTED_ALL_DEVICES = 1;
	public static final int SELECTED_ONLY_DEVICE = 2;
	public static final int SELECTED_EXCEPT_DEVICE = 3;

	
	private JRadioButton _allDevicesButton;
	private JRadioButton _onlyDeviceButton;
	private JRadioButton _allExceptDeviceButton;
	private ButtonGroup _choiceButtonsGroup;
	private JComboBox _onlyDeviceCombo;
	private JComboBox _exceptDeviceCombo;
	private GridBagLayout _layout;
	private GridBagConstraints _gbc;
	
	/**
	 * creates a dialoag box for choosing the firmware download 
	 * @param deviceNames tells which devices could be chosen.
	 * @param DeviceDescs is an array with the descriptions for the devices.
	 */
	public ChooseDeviceDialog(String[] deviceNames, String[] DeviceDescs) {
		_layout = new GridBagLayout();
		setLayout(_layout);
		setTitle("Devices choice");
		_gbc = new GridBagConstraints();
		_gbc.insets = new Insets(5, 5, 5, 5);
		_gbc.gridy = 0;
		_gbc.gridx = 0;
		_gbc.anchor = GridBagConstraints.WEST;
		
		_allDevicesButton = new JRadioButton("All devices / firmware parts");
		_onlyDeviceButton = new JRadioButton("Only device");
		_allExceptDeviceButton = new JRadioButton("All devices except");
		_choiceButtonsGroup = new ButtonGroup();
		_choiceButtonsGroup.add(_allDevicesButton);
		_choiceButtonsGroup.add(_onlyDeviceButton);
		_choiceButtonsGroup.add(_allExceptDeviceButton);
		_allDevicesButton.setSelected(true); // Default selection
		_onlyDeviceCombo = new JComboBox();
		_exceptDeviceCombo = new JComboBox();
		// DeviceDescs needs at least as many entries as deviceNames. Both combos list the same
		// entries in the same order, so a combo index equals the deviceNames index.
		for (int i = 0; i < deviceNames.length; i++) {
			String current = deviceNames[i];
			// An empty description adds no suffix. For example, name "A" with description "main"
			// shows as "A (main)".
			if (DeviceDescs[i].length() > 0) {
				current = current + " (" + DeviceDescs[i] + ")";
			}
			_onlyDeviceCombo.addItem(current);
			_exceptDeviceCombo.addItem(current);
		}
		_okButton = new JButton("OK");
		_okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// Only OK clears _isCanceled. Closing the window any other way leaves it true.
				_isCanceled = false;
				ChooseDeviceDialog.this.setVisible(false);
			}
		});
		
		
		// Row 0 holds the all-devices button. Rows 1 and 2 hold a radio button with its combo. Row
		// 3 holds OK, spanning both columns.
		add(_allDevicesButton, _gbc);
		_gbc.gridy++;
		add(_onlyDeviceButton,_gbc);
		_gbc.gridx++;
		add(_onlyDeviceCombo, _gbc);
		_gbc.gridx = 0;
		_gbc.gridy++;
		add(_allExceptDeviceButton, _gbc);
		_gbc.gridx++;
		add(_exceptDeviceCombo, _gbc);
		_gbc.gridx = 0;
		_gbc.gridy++;
		_gbc.gridwidth = 2;
		_gbc.anchor = GridBagConstraints.CENTER;
		add(_okButton, _gbc);
		
		// Pressing Enter while OK has focus clicks it.
		_okButton.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ev)
			{
				if(ev.getKeyCode() == KeyEvent.VK_ENTER)
				{
					_okButton.doClick();
				}
			}
		});
		pack();
		
		addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent arg0) {
				// Focus is requested once the window is open, so Enter goes to OK.
				_okButton.setSelected(true); // default button when enter is pressed
				_okButton.requestFocus();
			}
		});
	}

	 
	/**
	 * @return the selected choice to update the firmware for one or all devices.
   	 * It's one of the constants <code>SELECTED_...</code> of this class.
	 */
	public int getChoiceNr() {
		if (_allDevicesButton.isSelected()) {
			return SELECTED_ALL_DEVICES;
		}
		if (_onlyDeviceButton.isSelected()) {
			return SELECTED_ONLY_DEVICE;
		}
		if (_allExceptDeviceButton.isSelected()) {
			return SELECTED_EXCEPT_DEVICE;
		}
		// Reached only if no radio button is selected. The all-devices default keeps one selected.
		throw new RuntimeException("Unknown choice.");	
	}

	/**
	 * @return the number (0, 1, 2, ...) of the device that is selected for updating or
	 * not updating, depending on the selected choice
	 */
	public int getSelectedDeviceNr() {
		// The all-devices choice has no device number, so it throws. An empty combo returns -1.
		if (_onlyDeviceButton.isSelected()) {
			return _onlyDeviceCombo.getSelectedIndex();
		}
		if (_allExceptDeviceButton.isSelected()) {
			return _exceptDeviceCombo.getSelectedIndex();
		}
		throw new RuntimeException("Unknown choice.");	
	}
	
	/**
	 * @return whether the dialog was closed without pressing OK.
	 */
	public boolean isCanceled() {
		return _isCanceled;
	}

	JButton _okButton;
	private boolean _isCanceled = true;
}
