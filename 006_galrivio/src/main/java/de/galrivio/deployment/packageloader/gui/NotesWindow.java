package de.galrivio.deployment.packageloader.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The Class NotesWindow.
 */
public class NotesWindow extends JFrame
{

	/** The _disp. */
	private JEditorPane _disp;

	/**
	 * Instantiates a new notes window.
	 * @param title the title
	 * @param dim the dimension
	 */
	public NotesWindow(String title, Dimension dim )
	{
		Container c = this.getContentPane();
		setTitle( title );
		setSize( dim );
		_disp = new JEditorPane();
		// The content is rendered as HTML.
		_disp.setContentType( "text/html" );
		_disp.setEditable( false );
		c.add( new JScrollPane( _disp ) );
	}

	/**
	 * Instantiates a new notes window.
	 * @param title the title
	 */
	public NotesWindow( String title )
	{
		this( title, new Dimension( 500, 380 ) );
	}

	/**
	 * Opens the window.
	 * @param instream the instream
	 * @return always true
	 */
	public boolean open( InputStream instream )
	{
		StringBuilder response = new StringBuilder();
		try
		{
			// Decodes with the platform default charset.
			BufferedReader in = new BufferedReader( new InputStreamReader( instream ) );
			String inputLine;
			// readLine drops line breaks, so a newline is appended after each line to keep
			// the last word of one line apart from the first word of the next.
			while( ( inputLine = in.readLine() ) != null )
				response.append( inputLine ).append( '\n' );
			in.close();
		}
		catch( IOException e )
		{
			// On a read error the text read so far is still shown.
			e.printStackTrace();
		}
		_disp.setText( response.toString() );
		this.setVisible( true );
		return true;
	}

	/**
	 * Main method.
	 * @param args the arguments
	 */
	public static void main( String[] args )
	{
		NotesWindow w = new NotesWindow( "Release Notes" );
		try
		{
			w.open( new FileInputStream( "H:\\testingfiles\\notes.htm" ) );
		}
		catch( FileNotFoundException e )
		{
			e.printStackTrace();
		}
	}

}
