/*
 * A modal dialog that reports an operation's outcome: a bold message beside an info or error icon,
 * an OK button, and a toggle that reveals the full protocol text. The constructor builds the
 * layout once through Init. Then show fills the fields from a Protocol and blocks while the dialog
 * is visible. The protocol area starts hidden, and the toggle changes its visibility and the
 * dialog height together.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.packformat.tools.StringOutputStream;

import java.awt.Dimension;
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
import javax.swing.WindowConstants;

/**
 * The ResultPane shows the success status and a protocol field on request.
 */
@SuppressWarnings("serial")
public class ResultPane  extends JDialog implements Reporter
{
	private final static String ERRORICON = "OptionPane.errorIcon";
	private final static String INFOICON = "OptionPane.informationIcon";
	private final static String DETAILSOPEN = "Details >>";
	private final static String DETAILSCLOSE = "<< Details";
	/**
	 * Collapsed size; the details toggle swaps it for DIMOPEN, which only adds height for the
	 * protocol area.
	 */
	private final static Dimension DIMCLOSE = new Dimension(350, 150);
	private final static Dimension DIMOPEN = new Dimension(350, 400);
	
	/**
	 * Grid layout: row 0 holds the icon in column 0 and the message in columns 1 to 2, row 1 the
	 * OK and details buttons, and row 2 the protocol area across all three columns.
	 */
	private JPanel _mainPanel = new JPanel(new GridBagLayout());
	private JTextPane _errortextarea;
	private JTextArea _protocolField;
	
	private JScrollPane _scrollpane;
	private JToggleButton _openProtocolBtn;
	private JButton _closeBtn;
	private JLabel _icon;
	
	
	public ResultPane()
	{
		super();
		
		setTitle("Result");
		setModal(true);
		
		setSize(DIMCLOSE);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Init must run before the text pane is touched, because Init is what creates
		// _errortextarea.
		Init(INFOICON);
		_errortextarea.setText("");
		
		getContentPane().add(_mainPanel);
	}

	@Override
	public void show(Protocol protocol, String msg)   
	{
		// The caller's message is followed by the protocol's last error text on a new line.
		_errortextarea.setText(msg + "\n" + protocol.getLastErrorText());
		if(protocol.hasError())
			_icon.setIcon(UIManager.getIcon(ERRORICON));
		else
			_icon.setIcon(UIManager.getIcon(INFOICON));
			
		// The whole protocol is written into a string stream so it can be shown as text in the
		// read-only area.
		StringOutputStream sos = new StringOutputStream();
		protocol.toStream(sos);
		_protocolField.setText(sos.toString());
		// The dialog is modal, so this call blocks until OK hides it or the window is closed.
		this.setVisible(true);
	}
	
	private void Init(String icon)
	{
		
		_protocolField = new javax.swing.JTextArea();
		_protocolField.setEditable(false);
		_scrollpane = new javax.swing.JScrollPane(_protocolField);
		// Hidden until the details toggle is selected.
		_scrollpane.setVisible(false);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		// The full weights let this row take all the extra height when the dialog grows to
		// DIMOPEN.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		_mainPanel.add(_scrollpane, gridBagConstraints);
		
		_errortextarea = new javax.swing.JTextPane();
		// Derives a font one point larger with bold added to the existing style bits.
		_errortextarea.setFont(_errortextarea.getFont().deriveFont(_errortextarea.getFont().getStyle() | java.awt.Font.BOLD, _errortextarea.getFont().getSize()+1));
        _errortextarea.setEditable(false);
        _errortextarea.setBorder(null);
        // A null background makes the pane take its parent's background, so it reads like a label
        // rather than an input field.
        _errortextarea.setBackground(null);

        gridBagConstraints = new java.awt.GridBagConstraints();

	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.gridwidth = 2;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
	    gridBagConstraints.insets = new java.awt.Insets(12, 12, 12, 12);
	    _mainPanel.add(_errortextarea, gridBagConstraints);

	    _closeBtn = new JButton("OK");
	    _closeBtn.addActionListener(new AbstractAction()
	    								{
										    public void actionPerformed(ActionEvent e) 
										    { 
										    	// OK only hides the dialog, which returns control
										    	// from the blocking show call; the dialog is not
										    	// disposed here.
										    	setVisible(false);
										    }
	    								});

	    gridBagConstraints = new java.awt.GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.gridy = 1;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
	    gridBagConstraints.insets = new Insets(4,4,4,4);
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.weighty = 0.0;
	    _mainPanel.add(_closeBtn, gridBagConstraints);

	    _openProtocolBtn = new JToggleButton(DETAILSOPEN);
	    _openProtocolBtn.addActionListener(new AbstractAction()
	    								{
										    public void actionPerformed(ActionEvent e) 
										    { 
										    	// One selection flag drives visibility, dialog size
										    	// and button label, so the three always stay in
										    	// step.
										    	boolean sel = _openProtocolBtn.isSelected();
										    	_scrollpane.setVisible(sel);
										    	setSize(sel ? DIMOPEN : DIMCLOSE);
										    	_openProtocolBtn.setText(sel ? DETAILSCLOSE : DETAILSOPEN);
										    	_mainPanel.updateUI();
										    }
									  
	    								});

	    gridBagConstraints = new java.awt.GridBagConstraints();
	    gridBagConstraints.gridx = 2;
	    gridBagConstraints.gridy = 1;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
	    gridBagConstraints.insets = new Insets(4,4,4,4);
	    _mainPanel.add(_openProtocolBtn, gridBagConstraints);
	  
	    JPanel in = new JPanel();
	    // The starting icon comes from the look and feel; show replaces it according to whether
	    // the protocol has an error.
	    _icon = new JLabel(UIManager.getIcon(icon));
	    in.add(_icon);
	    in.setSize(64, 64);
	    
	    gridBagConstraints = new java.awt.GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    gridBagConstraints.insets = new Insets(12, 12, 12, 12);

	    _mainPanel.add(in, gridBagConstraints);
	}

}
