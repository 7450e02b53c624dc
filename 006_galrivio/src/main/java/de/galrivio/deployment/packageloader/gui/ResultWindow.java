/*
 * Shows the outcome of a run in a modal dialog with a bold message beside an error or information
 * icon, an OK button and a toggle that reveals a read-only log below. The constructor builds every
 * component once through init. showError or showSuccess then fill the message, icon and log and
 * make the dialog visible. Because the dialog is modal, those calls wait until OK hides it or the
 * window is closed. The details toggle switches the log's visibility and the dialog size between
 * the two fixed dimensions together.
 */
package de.galrivio.deployment.packageloader.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Dialog to show errors or successful execution of applications.
 */
public class ResultWindow extends JDialog {
	private static final String ERRORICON = "OptionPane.errorIcon";
	private static final String INFOICON = "OptionPane.informationIcon";
	private static final String DETAILSOPEN = "Details >>";
	private static final String DETAILSCLOSE = "<< Details";
	/**
	 * The height changes from 150 to 500 when the log is opened; the width stays 450 in both
	 * states.
	 */
	private static final Dimension DIMCLOSE = new Dimension(450, 150);
	private static final Dimension DIMOPEN = new Dimension(450, 500);

	private JPanel _mainPanel = new JPanel(new GridBagLayout());
	private JTextPane _errortextarea;
	private JTextArea _protocolField;
	private JScrollPane _scrollpane;
	private JToggleButton _openProtocolBtn;
	private JButton _closeBtn;
	private JLabel _icon;

	public ResultWindow(Component comp) {
		super();
		setLocationRelativeTo(comp);
		setTitle("Result");
		setModal(true);
		setSize(DIMCLOSE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// init has to run before the message pane is used here, because it creates every
		// component; the initial information icon is replaced by whichever show method is called
		// later.
		init(INFOICON);
		_errortextarea.setText("");
		getContentPane().add(_mainPanel);
	}

	/**
	 * Show an error message.
	 * @param msg Error message is shown always
	 * @param log Log that is shown if user wants to view the details.
	 */
	public void showError(String msg, String log) {
		_errortextarea.setText(msg + "\n");
		_icon.setIcon(UIManager.getIcon(ERRORICON));
		_protocolField.setText(log);
		// Waits here until OK hides the dialog or the window is closed, because the dialog was
		// made modal in the constructor.
		setVisible(true);
	}

	/**
	 * Show an success message.
	 * @param msg Message is shown always
	 * @param log Message that is shown if user wants to view the details.
	 */
	public void showSuccess(String msg, String log) {
		_errortextarea.setText(msg + "\n");
		_icon.setIcon(UIManager.getIcon(INFOICON));
		_protocolField.setText(log);
		setVisible(true);

	}

	/**
	 * Lays out a three-column grid: row 0 holds the icon in column 0 and the message across
	 * columns 1 and 2, row 1 holds the OK button and the details toggle, and row 2 holds the log
	 * across all columns. Only the log row has vertical weight, so it takes the extra height once
	 * it is shown.
	 */
	private void init(String icon) {
		_protocolField = new JTextArea();
		_protocolField.setEditable(false);
		_scrollpane = new JScrollPane(_protocolField);
		// Stays hidden until the details toggle is selected; GridBagLayout leaves invisible
		// components out, so the closed dialog shows only the top two rows.
		_scrollpane.setVisible(false);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		_mainPanel.add(_scrollpane, gridBagConstraints);

		_errortextarea = new JTextPane();
		// Bold is added to the font's current style and the size is raised by one point, so a
		// plain 12-point font becomes 13-point bold.
		_errortextarea.setFont(_errortextarea.getFont().deriveFont(_errortextarea.getFont().getStyle() | Font.BOLD,
				_errortextarea.getFont().getSize() + 1));
		_errortextarea.setEditable(false);
		// With no border and no own background, the pane takes the panel's look and reads like a
		// label.
		_errortextarea.setBorder(null);
		_errortextarea.setBackground(null);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(12, 12, 12, 12);
		_mainPanel.add(_errortextarea, gridBagConstraints);

		_closeBtn = new JButton("OK");
		_closeBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog, which ends the modal wait in showError or showSuccess.
				setVisible(false);

			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		// The horizontal weight gives this cell the spare width, and LINE_END pushes the button
		// right, next to the details toggle.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		_mainPanel.add(_closeBtn, gridBagConstraints);

		_openProtocolBtn = new JToggleButton(DETAILSOPEN);
		_openProtocolBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean sel = _openProtocolBtn.isSelected();
				_scrollpane.setVisible(sel);
				// One selection state drives the log's visibility, the dialog size and the button
				// label, so all three change together.
				setSize(sel ? DIMOPEN : DIMCLOSE);
				_openProtocolBtn.setText(sel ? DETAILSCLOSE : DETAILSOPEN);
				// Refreshes the panel so the layout follows the log being shown or hidden.
				_mainPanel.updateUI();

			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		_mainPanel.add(_openProtocolBtn, gridBagConstraints);

		JPanel in = new JPanel();
		_icon = new JLabel(UIManager.getIcon(icon));
		in.add(_icon);
		in.setSize(64, 64);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(12, 12, 12, 12);
		_mainPanel.add(in, gridBagConstraints);
	}
}
