/*
 * Modal dialog that asks for a user level and a password. It is built almost identically for a
 * Frame owner or a JDialog owner. The caller shows it, which blocks until it is hidden, then
 * checks isOK and reads getLevelIndex and getPassword. OK sets the accepted flag and hides the
 * dialog; Cancel and the window's close button only hide it.
 */
package de.galrivio.deployment.packageloader.fallback;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class LoginBox extends JDialog
{
	private static final long serialVersionUID = 11L;
	/**
	 * Set only by the OK button, which Enter also triggers as the default button. It is never
	 * reset, so a dialog reused after an OK keeps it true.
	 */
	private boolean bIsOK = false;
 
	private JPasswordField _passwordField = new JPasswordField();
	private JComboBox _combobox = new JComboBox();
	
	public LoginBox(Frame parent)
	{
		// The dialog is modal, so setVisible(true) blocks until a button or the close handler
		// hides it.
		super(parent, true);
		setSize(300, 200);
		// A null owner is allowed here, unlike in the JDialog constructor, which reads the owner's
		// location unconditionally.
		if (parent != null)
		{
			setLocation(parent.getLocation());
		}
		// The listener below handles closing: it hides the dialog without setting the accepted
		// flag, so closing counts as cancel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setTitle("Login device");
		addWindowListener(new WindowListener()
		{
			@Override
			public void windowDeactivated(WindowEvent e)
			{
			}

			@Override
			public void windowActivated(WindowEvent e)
			{	
			}

			@Override
			public void windowDeiconified(WindowEvent e)
			{
			}

			@Override
			public void windowIconified(WindowEvent e)
			{
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				setVisible(false);
			}

			@Override
			public void windowOpened(WindowEvent e)
			{
			}
		});
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		c.add(getFields());
		
		JPanel southpanel = new JPanel();
		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				bIsOK = true;
				setVisible(false);
			}
		});
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// Only the first three level names are offered, but the box is editable, so other text may
		// be typed.
		_combobox.addItem(Levels.getLevelName(0));
		_combobox.addItem(Levels.getLevelName(1));
		_combobox.addItem(Levels.getLevelName(2));
		_combobox.setEditable(true);
		// Preselects the third entry. The JDialog constructor sets no selection, so there the
		// first item added stays selected.
		_combobox.setSelectedIndex(2);
		southpanel.add(btnOK);
		southpanel.add(btnCancel);
		this.getRootPane().setDefaultButton(btnOK);
		add(southpanel, BorderLayout.SOUTH);
	}
	
	public LoginBox(JDialog parent)
	{
		super(parent, true);
		setSize(300, 200);
		// parent must not be null here.
		setLocation(parent.getLocation());
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setTitle("Login device");
		addWindowListener(new WindowListener()
		{
			@Override
			public void windowDeactivated(WindowEvent e)
			{
			}

			@Override
			public void windowActivated(WindowEvent e)
			{	
			}

			@Override
			public void windowDeiconified(WindowEvent e)
			{
			}

			@Override
			public void windowIconified(WindowEvent e)
			{
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				setVisible(false);
			}

			@Override
			public void windowOpened(WindowEvent e)
			{
			}
		});
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		c.add(getFields());
		
		JPanel southpanel = new JPanel();
		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				bIsOK = true;
				setVisible(false);
			}
		});
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		_combobox.addItem(Levels.getLevelName(0));
		_combobox.addItem(Levels.getLevelName(1));
		_combobox.addItem(Levels.getLevelName(2));
		_combobox.setEditable(true);
		southpanel.add(btnOK);
		southpanel.add(btnCancel);
		this.getRootPane().setDefaultButton(btnOK);
		add(southpanel, BorderLayout.SOUTH);
	}
	
	public boolean isOK()
	{
		return bIsOK;
	}

	/**
	 * Two-column grid with labels right-aligned in column 0 and inputs stretching horizontally in
	 * column 1. Row 1 holds only a fixed spacer between the level row and the password row.
	 */
	private Component getFields()
	{
		final JPanel pane = new JPanel();
		pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory
				.createEmptyBorder(5, 5, 5, 5)));
		pane.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.ipadx = 4;
		constraints.ipady = 0;
		constraints.fill = GridBagConstraints.NONE;

		constraints.gridx = 0;
		constraints.gridy = 0;
		pane.add(new JLabel("Userlevel:"), constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		pane.add(new JLabel("Password:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;
		pane.add(Box.createRigidArea(new Dimension(3, 10)), constraints);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;

		pane.add(_combobox, constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		pane.add(_passwordField, constraints);
		
		return pane;
	}
	
	public String getLevelIndex()
	{
		// The typed or chosen text is matched case-insensitively against every level name, and
		// anything else gives an empty string; for example, "Service" yields "4".
		return Levels.getRealLevelIndex((String)(_combobox.getSelectedItem()));
	}
	
	public String getPassword()
	{
		// Copies the password characters into a new String.
		return new String(_passwordField.getPassword());
	}
}
