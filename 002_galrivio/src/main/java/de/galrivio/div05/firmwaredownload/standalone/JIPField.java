package de.galrivio.div05.firmwaredownload.standalone;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

public class JIPField extends JPanel
{
	private JFormattedTextField _fieldA;
	private JFormattedTextField _fieldB;
	private JFormattedTextField _fieldC;
	private JFormattedTextField _fieldD;
	JIPField()
	{
		NumberFormatter nf = new NumberFormatter();
		nf.setMaximum( new Integer( 255 ) );
		nf.setMinimum( new Integer( 0 ) );
		_fieldA = new JFormattedTextField( nf );
		_fieldB = new JFormattedTextField( nf );
		_fieldC = new JFormattedTextField( nf );
		_fieldD = new JFormattedTextField( nf );
		_fieldA.setColumns( 3 );
		_fieldB.setColumns( 3 );
		_fieldC.setColumns( 3 );
		_fieldD.setColumns( 3 );
		setLayout( new FlowLayout() );
		setAlignmentX( Component.LEFT_ALIGNMENT );
		add( _fieldA );
		add( new JLabel( "." ) );
		add( _fieldB );
		add( new JLabel( "." ) );
		add( _fieldC );
		add( new JLabel( "." ) );
		add( _fieldD );
		setText( "0.0.0.0" );
		setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
	}
	public String getText()
	{
		return new StringBuffer( String.valueOf( _fieldA.getText() ) ).append( "." ).append( _fieldB.getText() ).append( "." ).append( _fieldC.getText() ).append( "." ).append(
				_fieldD.getText() ).toString();
	}
	public void setText( String ip )
	{
		// The split limit of 4 keeps any extra dots in the last part: "1.2.3.4.5" puts "4.5" into
		// the fourth field. Fewer than four parts, as in "1.2.3", throw.
		String[] parts = ip.split( "\\.", 4 );
		if( parts.length != 4 )
		{
			throw new RuntimeException( "Wrong IP format" );
		}
		_fieldA.setText( parts[0] );
		_fieldB.setText( parts[1] );
		_fieldC.setText( parts[2] );
		_fieldD.setText( parts[3] );
	}
}
