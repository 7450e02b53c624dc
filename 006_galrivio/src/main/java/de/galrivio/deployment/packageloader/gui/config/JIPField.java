/*
 * Edits a dotted four-part address as four three-column number fields with dot labels between
 * them, all sharing one formatter limited to 0–255. setText splits an address into the four
 * fields, and getText joins their displayed text back with dots. When any field gains focus its
 * whole content is selected, so typing replaces the old number.
 */
package de.galrivio.deployment.packageloader.gui.config;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

public class JIPField extends JPanel {
	
	private JFormattedTextField _fieldA;
	private JFormattedTextField _fieldB;
	private JFormattedTextField _fieldC;
	private JFormattedTextField _fieldD;
	
	
	public JIPField() {
		super();
	// One formatter instance serves all four fields, so its 0–255 range applies to each of them.
	final	NumberFormatter nf = new NumberFormatter();
		nf.setMaximum(255);
		nf.setMinimum(0);
		
		_fieldA = new JFormattedTextField(nf);
		_fieldB = new JFormattedTextField(nf);
		_fieldC = new JFormattedTextField(nf);
		_fieldD = new JFormattedTextField(nf);
		
		_fieldA.setColumns(3);
		_fieldB.setColumns(3);
		_fieldC.setColumns(3);
		_fieldD.setColumns(3);
		
		setLayout(new FlowLayout());
		setAlignmentX(LEFT_ALIGNMENT);
		add(_fieldA);
		add(new JLabel("."));
		add(_fieldB);
		add(new JLabel("."));
		add(_fieldC);
		add(new JLabel("."));
		add(_fieldD);
		
		setText("0.0.0.0");
		
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		
		final FocusListener lstA = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting from 0 to the document length marks the whole number, for example all
				// three digits of 192.
				_fieldA.requestFocusInWindow();				
				_fieldA.setCaretPosition(0);
				int len = _fieldA.getDocument().getLength(); 
				_fieldA.setSelectionStart(0);
				_fieldA.setSelectionEnd(len);

			}			
		};
		
		final FocusListener lstB = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				_fieldB.requestFocusInWindow();				
				_fieldB.setCaretPosition(0);
				int len = _fieldB.getDocument().getLength(); 
				_fieldB.setSelectionStart(0);
				_fieldB.setSelectionEnd(len);

			}			
		};
		final FocusListener lstC = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				_fieldC.requestFocusInWindow();				
				_fieldC.setCaretPosition(0);
				int len = _fieldC.getDocument().getLength(); 
				_fieldC.setSelectionStart(0);
				_fieldC.setSelectionEnd(len);

			}			
		};
		final FocusListener lstD = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				_fieldD.requestFocusInWindow();				
				_fieldD.setCaretPosition(0);
				int len = _fieldD.getDocument().getLength(); 
				_fieldD.setSelectionStart(0);
				_fieldD.setSelectionEnd(len);

			}			
		};

		_fieldA.addFocusListener(lstA);
		_fieldB.addFocusListener(lstB);
		_fieldC.addFocusListener(lstC);
		_fieldD.addFocusListener(lstD);
		
		
	}
	
	
	public String getText(){
		// Joins the displayed text rather than the committed values, so text the formatter has not
		// yet checked comes back exactly as typed.
		return _fieldA.getText()+"."+_fieldB.getText()+"."+_fieldC.getText()+"."+_fieldD.getText();
	}
	
	
	public void setText(String ip){
		// The limit of 4 keeps any extra dots in the last part: 1.2.3.4.5 puts 4.5 in the fourth
		// field. Fewer than three dots, as in 1.2.3, throws.
		String[] splitted = ip.split("\\.", 4);
		if (splitted.length!=4)
			throw new RuntimeException("Wrong IP format");
		
		_fieldA.setText(splitted[0]);
		_fieldB.setText(splitted[1]);
		_fieldC.setText(splitted[2]);
		_fieldD.setText(splitted[3]);
	}
	
	
	
	
}
