/*
 * Lets the user pick one entry from a list of device strings and turns the number in brackets in
 * that entry into a hub address. The window's close control does nothing, so the user leaves
 * through OK, by click or Enter. OK stores the selected entry in _lastValue before hiding the
 * dialog, and getHubAddr reads that stored value.
 */
package de.galrivio.deployment.packageloader.gui.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SubDeviceChooser extends JDialog {
	private JScrollPane _scrollPane;
	private JList<String> _list;
	private JButton _OkBtn;
	private String _lastValue;

	public SubDeviceChooser(Vector<String> list) {
		super();
		initialize(list);
	}

	private void initialize(Vector<String> list) {
		this.setAlwaysOnTop(true);
		// Clicking the window's close control does nothing, so the user leaves through the OK
		// button.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setTitle("Devices choice");
		_scrollPane = new JScrollPane();
		_list = new JList<String>();
		_list.setListData(list.toArray(new String[list.size()]));
		_list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		_OkBtn = new JButton();
		this.setLayout(new GridBagLayout());
		_scrollPane.setViewportView(_list);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 200;
		gridBagConstraints.ipady = 100;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(6, 10, 0, 10);
		this.getContentPane().add(_scrollPane, gridBagConstraints);
		_OkBtn.setText("OK");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new Insets(18, 11, 11, 10);
		this.getContentPane().add(_OkBtn, gridBagConstraints);

		_OkBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Null when no entry is selected.
				_lastValue = _list.getSelectedValue();
				SubDeviceChooser.this.setVisible(false);

			}
		});

		this.pack();
		// Enter on the focused button works like a click.
		_OkBtn.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ev) {
				if (ev.getKeyCode() == KeyEvent.VK_ENTER)
					_OkBtn.doClick();

			}
		});

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent arg0) {
				// Focusing OK when the window opens lets Enter accept at once.
				_OkBtn.setSelected(true);
				_OkBtn.requestFocus();
			}
		});

	}

	public String getHubAddr() {
		// The greedy group takes everything from the first [ to the last ]. For example, "[12]
		// Hub" gives 12, which becomes hex c, so the result is {0 1 c}.
		Pattern patt = Pattern.compile("\\[(.*)\\].*");
		Matcher m = patt.matcher(_lastValue);
		if (m.find()) {
			// Empty brackets or no brackets give null; text inside the brackets that is not a
			// decimal number makes parseInt throw NumberFormatException.
			if (!m.group(1).isEmpty())
				return "{0 1 " + (Integer.toHexString(Integer.parseInt(m.group(1)))) + "}";
		}
		return null;

	}

}
