/*
 * Lets the user edit a ConnectionInfo in a modal dialog. A caller fills the widgets with
 * setConnectionInfo, calls open(), which blocks until OK or Cancel hides the dialog, then checks
 * isValid() and reads the edited values with getConnectionInfo(). The connection combo box
 * switches a CardLayout between the TCP/IP pane and the serial pane. Each combo box's item strings
 * are both what the user sees and the values exchanged with ConnectionInfo, so stored values must
 * match them exactly.
 */
package de.galrivio.div05.firmwaredownload.standalone;

import de.galrivio.div05.firmwaredownload.gui.ConnectionInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defines a Dialog for setting the Connection properties
 */
public class ConnectionConfigDialog extends JDialog
{
	private JComboBox	m_Connection	= new JComboBox();
	private JPanel	m_SettingsPanel	= new JPanel();
	private JIPField	_ipAddr			= new JIPField();
	private JTextField _port			= new JTextField( 5 );
	private JComboBox _comPort		= new JComboBox();
	private JComboBox _baudRate		= new JComboBox();
	private JComboBox _databits		= new JComboBox();
	private JComboBox _stopbits		= new JComboBox();
	private JComboBox _parity			= new JComboBox();
	private JComboBox	m_Protocol		= new JComboBox();
	/**
	 * Created on the first getConnectionInfo call and reused after that; setConnectionInfo never
	 * stores its argument here, so the object returned is not the one passed in.
	 */
	private ConnectionInfo	m_ConnInfo		= null;
	/**
	 * Stays false unless the dialog is closed with OK.
	 */
	private boolean			_valid			= false;

	public ConnectionConfigDialog( Frame frm )
	{
		super( frm, true );
		setSize( 420, 340 );
		// Opens the dialog at the current mouse pointer position on screen.
		setLocation( MouseInfo.getPointerInfo().getLocation() );
		setTitle( "Connection configuration" );
		final Container c = getContentPane();
		c.setLayout( new BorderLayout() );
		// North
		final JPanel connectionTypePanel = new JPanel();
		connectionTypePanel.setLayout( new BorderLayout() );
		connectionTypePanel.setBorder( BorderFactory.createTitledBorder( "Connection:" ) );
		connectionTypePanel.add( m_Connection );
		c.add( connectionTypePanel, BorderLayout.NORTH );
		// These strings are also the card names used below and the type values matched by
		// setConnectionInfo, so all three must stay identical.
		m_Connection.addItem( "TCP/IP" );
		m_Connection.addItem( "RS 232" );
		// Center
		final CardLayout cardlayout = new CardLayout();
		m_SettingsPanel.setLayout( cardlayout );
		m_SettingsPanel.add( getTCPPane(), "TCP/IP" );
		m_SettingsPanel.add( getSerialPane(), "RS 232" );
		// A selection change fires a DESELECTED event for the old item and then a SELECTED event
		// for the new one, so the card shown last is the one for the new item. Selections made by
		// setConnectionInfo also fire this listener, so the card follows the loaded type.
		m_Connection.addItemListener( new ItemListener()
		{
			@Override
			public void itemStateChanged( ItemEvent e )
			{
				cardlayout.show( m_SettingsPanel, e.getItem().toString() );
			}
		} );
		c.add( m_SettingsPanel, BorderLayout.CENTER );
		// South
		final JPanel southPanel = new JPanel();
		southPanel.setLayout( new BoxLayout( southPanel, BoxLayout.Y_AXIS ) );
		// Protocol
		final JPanel protocolPanel = new JPanel();
		southPanel.add( protocolPanel );
		protocolPanel.setLayout( new BorderLayout() );
		protocolPanel.setBorder( BorderFactory.createTitledBorder( "Protocol:" ) );
		protocolPanel.add( m_Protocol );
		// The protocol read from ConnectionInfo must equal one of these strings, or the previous
		// selection is kept.
		m_Protocol.addItem( "CoLa A" );
		m_Protocol.addItem( "CoLa B" );
		
		// Buttons
		final JPanel buttonPanel = new JPanel();
		southPanel.add( buttonPanel );
		final JButton btnOK = new JButton( "OK" );
		btnOK.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				close( true );
			}
		} );
		final JButton btnCancel = new JButton( "Cancel" );
		btnCancel.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				close( false );
			}
		} );
		buttonPanel.add( btnOK );
		buttonPanel.add( btnCancel );
		c.add( southPanel, BorderLayout.SOUTH );
	}
	public void open()
	{
		// Reset on every open, so an OK from an earlier run does not carry over when the window is
		// closed by its title bar (JDialog hides on close by default).
		_valid = false;
		setVisible( true );
	}
	private void close( boolean valid )
	{
		_valid = valid;
		setVisible( false );
	}
	/**
	 * Provides a serial Pane for serial settings
	 * @return the resulting JComponent
	 */
	private Component getSerialPane()
	{
		final JPanel pane = new JPanel();
		pane.setBorder( BorderFactory.createTitledBorder( "Serialport settings" ) );
		pane.setLayout( new GridBagLayout() );
		final GridBagConstraints c = new GridBagConstraints();
		// Column 0 holds right-aligned labels; the constraints are switched for the input column
		// further down.
		c.anchor = GridBagConstraints.EAST;
		c.ipadx = 4;
		c.ipady = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		pane.add( new JLabel( "COM Port :" ), c );
		c.gridx = 0;
		c.gridy = 1;
		pane.add( new JLabel( "Baudrate :" ), c );
		c.gridx = 0;
		c.gridy = 2;
		pane.add( new JLabel( "Databits :" ), c );
		c.gridx = 0;
		c.gridy = 3;
		pane.add( new JLabel( "Stopbits :" ), c );
		c.gridx = 0;
		c.gridy = 4;
		pane.add( new JLabel( "Parity :" ), c );
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 1, 1, 1, 1 );
		c.gridx = 1;
		c.gridy = 0;
		// Only COM1 to COM6 are offered; a stored port outside this list leaves the first entry
		// selected.
		_comPort.addItem( "COM1" );

_comPort.addItem( "COM2" );
_comPort.addItem( "COM3" );
_comPort.addItem( "COM4" );
_comPort.addItem( "COM5" );
_comPort.addItem( "COM6" );
pane.add( _comPort, c );

		
		c.gridx = 1;
		c.gridy = 1;
		_baudRate.addItem( "300" );
		_baudRate.addItem( "1200" );
		_baudRate.addItem( "2400" );
		_baudRate.addItem( "4800" );
		_baudRate.addItem( "9600" );
		_baudRate.addItem( "14400" );
		_baudRate.addItem( "19200" );
		_baudRate.addItem( "38400" );
		_baudRate.addItem( "57600" );
		_baudRate.addItem( "115200" );
		pane.add( _baudRate, c );
		
		
		c.gridx = 1;
		c.gridy = 2;
		_databits.addItem( "5" );
		_databits.addItem( "6" );
		_databits.addItem( "7" );
		_databits.addItem( "8" );
		pane.add( _databits, c );
		
		c.gridx = 1;
		c.gridy = 3;
		_stopbits.addItem( "1" );
		// Shown as "1.5"; setConnectionInfo maps a stored "15" to this entry, while
		// getConnectionInfo passes "1.5" on unchanged.
		_stopbits.addItem( "1.5" );
		_stopbits.addItem( "2" );
		pane.add( _stopbits, c );

		c.gridx = 1;
		c.gridy = 4;
		_parity.addItem( "none" );
		_parity.addItem( "odd" );
		_parity.addItem( "even" );
		pane.add( _parity, c );
		return pane;
	}
	/**
	 * Provides a TCP Pane for TCP settings
	 * @return the resulting JComponent
	 */
	private Component getTCPPane()
	{
		final JPanel pane = new JPanel();
		pane.setBorder( BorderFactory.createTitledBorder( "TCP/IP settings" ) );
		pane.setLayout( new GridBagLayout() );
		final GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.ipadx = 4;
		c.ipady = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		pane.add( new JLabel( "IP-Address:" ), c );
		c.gridx = 0;
		c.gridy = 2;
		pane.add( new JLabel( "Port:" ), c );
		c.gridx = 1;
		c.gridy = 1;
		// An empty 3x10 area in row 1 adds vertical space between the IP address row and the port
		// row.
		pane.add( Box.createRigidArea( new Dimension( 3, 10 ) ), c );
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		pane.add( _ipAddr, c );
		c.gridx = 1;
		c.gridy = 2;
		pane.add( _port, c );
		return pane;
	}
	/**
	 * Returns a reference to the currently stored data
	 * @return a reference to the current data
	 */
	public ConnectionInfo getConnectionInfo()
	{
		if( m_ConnInfo == null )
		{
			m_ConnInfo = new ConnectionInfo();
		}
		// Every widget is read, including those on the pane that is not shown, so both the TCP and
		// the serial values are written whatever type is selected. Each combo box got items in the
		// constructor, and its first added item is selected automatically, so getSelectedItem is
		// not null here.
		m_ConnInfo.setIPAddr( _ipAddr.getText() );
		m_ConnInfo.setPort( _port.getText() );
		m_ConnInfo.setCOMPort( _comPort.getSelectedItem().toString() );
		m_ConnInfo.setBaudRate( _baudRate.getSelectedItem().toString() );
		m_ConnInfo.setDatabits( _databits.getSelectedItem().toString() );
		m_ConnInfo.setStopbits( _stopbits.getSelectedItem().toString() );
		m_ConnInfo.setParity( _parity.getSelectedItem().toString() );
		m_ConnInfo.setType( m_Connection.getSelectedItem().toString() );
		m_ConnInfo.setProtocol( m_Protocol.getSelectedItem().toString() );
		return m_ConnInfo;
	}
	/**
	 * Sets the presentation data according to the given parameter
	 * @param info the current values to be displayed
	 */
	public void setConnectionInfo( ConnectionInfo info )
	{
		// info must not be null and its getters must return non-null strings (stopbits is compared
		// with equals). An IP string that does not split into four dot-separated parts makes
		// JIPField.setText throw.
		_ipAddr.setText( info.getIPAddr() );
		_port.setText( info.getPort() );
		setCombobox( _comPort, info.getCOMPort() );
		setCombobox( _baudRate, info.getBaudRate() );
		setCombobox( _databits, info.getDatabits() );
		String stopbits = info.getStopbits();
		// Example: a stored "15" becomes "1.5", which matches the second stopbits entry.
		if( stopbits.equals( "15" ) )
		{
			stopbits = "1.5";
		}
		setCombobox( _stopbits, stopbits );
		setCombobox( _parity, info.getParity() );
		setCombobox( m_Connection, info.getType() );
		setCombobox( m_Protocol, info.getProtocol() );
	}
	/**
	 * Selects the item whose toString equals text exactly, e.g. "9600" selects index 4 of the baud
	 * rates. With no match the selection stays as it was. The loop does not stop at a match, so if
	 * items repeat, the last one found wins.
	 */
	private void setCombobox( JComboBox box,String text )
	{
		final int count = box.getItemCount();
		for( int i = 0; i < count; i++ )
		{
			if( box.getItemAt( i ).toString().equals( text ) )
			{
				box.setSelectedIndex( i );
			}
		}
	}
	/**
	 * Specifies whether the dialog was closed with OK
	 * @return true if the dialog was confirmed with OK otherwise false
	 */
	public boolean isValid()
	{
		// Overrides Component.isValid, so on this dialog the call reports the OK/Cancel result,
		// not the layout state.
		return _valid;
	}
}
