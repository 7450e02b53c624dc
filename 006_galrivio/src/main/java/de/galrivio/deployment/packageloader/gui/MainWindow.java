/*
 * A standalone frame that hosts MainPanel with settings loaded and the config button shown. It
 * pre-fills the package path from the first command-line argument and has a fixed 500×320 size.
 * Hiding it ends the process.
 */
package de.galrivio.deployment.packageloader.gui;

import de.galrivio.deployment.broker.Version;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The Class MainWindow.
 */
public class MainWindow extends JFrame
{

	private MainPanel _mainPanel;

	/**
	 * Constructor.
	 * @param path the path
	 */
	public MainWindow( String path )
	{
		super( "PackageLoader " + Version.getTitelSuffix() );
		
		this._mainPanel = new MainPanel( this, false );
		// Setting the path fires the document listener, so a file given on the command line is
		// checked straight away.
		this._mainPanel.setPath( path ); 

		this.setResizable( false );
		this.setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
		this.setSize( new Dimension( 500, 320 ) );
		this.setIconImage( new ImageIcon( MainWindow.class.getResource( "resources/platform_truck.png" ) ).getImage() );
		this.setContentPane( this._mainPanel );
		this.setLocationRelativeTo( null );
	}

	@Override
	public void setVisible( boolean visitable )
	{
		super.setVisible( visitable );
		// Every hide, including the panel's Close button, exits with status 0.
		if( !visitable )
			System.exit( 0 );
	}

	/**
	 * Main method.
	 * @param args the arguments
	 */
	public static void main( String[] args )
	{
		String path = "";
		if( args.length > 0 )
			path = args[ 0 ];

		new MainWindow( path ).setVisible( true );
	}
}
