package de.galrivio.div05.firmwaredownload.standalone;

import de.galrivio.div05.firmwaredownload.gui.ConnectionInfo;
import de.galrivio.div05.firmwaredownload.gui.FirmwareDownloadPane;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * Handles the configuration of various parameters (connection settings...)
 *
 */

public class ConfigurationProvider
{
    public final static String PACKAGE_LOADER_VERSION       = "v2.7";
    public final static String PACKAGE_LOADER_BUILT_DATE    = "2010-05-19";
        
	/**
	 * Holds the AddOn instances created in createMenuBar, in the order of their class index. The
	 * Plugins menu lists them in this order.
	 */
	private Vector					addons					= new Vector();
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static ConfigurationProvider _instance 			= new ConfigurationProvider();
    private FirmwareDownloadPane 	_downloadpane;						// used by the addons
    private	JLabel					_statusConnection		= new JLabel("");
    private	JLabel					_statusSettings			= new JLabel("");
    private	JLabel					_statusProtocol			= new JLabel("");
	private JMenuItem				_downloadMenuItem		= null;
	private ConnectionInfo 			m_ConnectionInfo		= new ConnectionInfo();
	/**
	 * Once either fixed status bar setter sets this to true, setStatusConnection stops updating
	 * the labels. Nothing in this class sets it back to false.
	 */
	public boolean					_dontChangeConnectionLabels	= false;
	/**
	 * Holds the highest kind reported by any loaded add-on, so it stays 0 when none load. The
	 * About box shows a suffix only for 0, 1 and 2.
	 */
	private int						_kindOfSoftware		= 0;		// 0 - customer, 1 - oem, 2 - intern
	/**
	 * List of objects that want to be informed on app exit.
	 * This is implemented by calling function doCleanupBeforeAppExit() of the handlers.
	 */
	private ArrayList				_exitHandlers			= new ArrayList();  					

	/**
	 * adds an exit cleanup handler that get's called on app exit (must implement IExitCleanup)
	 * before the exit() function is called
	 * @param e
	 */
	public void addExitCleanupHandler( IExitCleanup e )
	{
		_exitHandlers.add( e );
	}
	
	/**
	 * removes an exit cleanup handler
	 * @param e
	 */
	public void removeExitCleanupHandler( IExitCleanup e )
	{
		_exitHandlers.remove( e );
	}
	
	/**
	 * removes all exit cleanup handlers
	 */
	public void removeAllExitCleanupHandlers()
	{
		_exitHandlers.clear();
	}
	
	/**
	 * calls all registered exit cleanup handlers that should perform actions before the app exits
	 */
	private void exitCallback()
	{
		// The count is read once before the loop. A handler must not add or remove handlers from
		// its callback, because the indices would shift or run past the end.
		final int count = _exitHandlers.size();
		for( int i=0; i<count; i++ )
		{
			final IExitCleanup current = (IExitCleanup)_exitHandlers.get(i); 
			current.doCleanupBeforeAppExit();
		}
	}
	
	private ConfigurationProvider()
	{
	}
	
	public static ConfigurationProvider getInstance()
	{
		return _instance;
	}

    public ConnectionInfo getConnectionInfo()
    { 
        return m_ConnectionInfo; 
    }

	// creates the menubar for the main window
	public JMenuBar createMenuBar( FirmwareDownloadPane downloadpane )
	{
        // This must be assigned before the add-ons load, because each add-on receives the pane
        // through setPane.
        _downloadpane = downloadpane;
		JMenuBar	menu		= new JMenuBar();
		JMenu 		filemenu	= new JMenu( "File" );
		JMenu 		optionmenu	= new JMenu( "Options" );
		JMenu 		helpmenu	= new JMenu( "Help" );
		
		//---------------------------------------------------------------------------------------------------------------------
		// Load all add-ons 
		//---------------------------------------------------------------------------------------------------------------------
		// add-ons are picked up automatically: classes named SickInternX where X is a number starting with 0
		
		for (int i = 0; i < 10; i++) // 10 max add-ons / optional firmware generator
		{       
			// The names run from SickIntern0 to SickIntern9. Each index is tried on its own, so a
			// missing class does not stop later ones from loading.
			final String classname = new StringBuffer("de.galrivio.div05.firmwaredownload.standalone.SickIntern").append(i).toString();	
			
			try 
			{
				final Class sickIntern = Class.forName(classname);
				// Any failure is swallowed and skips this index only. This covers a missing class,
				// a class that is not an AddOn, and a failing constructor.
				final AddOn addon = (AddOn)sickIntern.newInstance();
 				addon.setPane(_downloadpane);
 				addons.add(addon);
				
				int kindOfAddon = addon.getKindOfAddon(); 
				if(kindOfAddon > _kindOfSoftware)
				{
					_kindOfSoftware = kindOfAddon;
				}
				
			}
			catch (Exception ex) 
			{
			}			
		}
		//---------------------------------------------------------------------------------------------------------------------
		
		// create menu entries
		filemenu.add( createMenuItem( "Open FWP-file", new ActionListener()
                    			{
                    				public void actionPerformed( ActionEvent e )
                    				{
                    					_downloadpane.openFWPFile();
                    				}
                    			}
                    ) );
		filemenu.add( createMenuItem( "Open KEY-file", new ActionListener()
        			{
        				public void actionPerformed( ActionEvent e )
        				{
        					_downloadpane.openKEYFile();
        				}
        			}
        ) );

		// Kept in a field for enableDownload. That method therefore requires createMenuBar to have
		// run first, otherwise the field is still null.
		_downloadMenuItem = createMenuItem( "Download", new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				_downloadpane.doDownload( null, null );
			}
		}
		);
		filemenu.add( _downloadMenuItem );

		filemenu.addSeparator();
		
		final int numOfAddons = addons.size();
		
		JMenu pluginsMenu = new JMenu("Plugins/Generators...");  
		
		for( int i=0; i<numOfAddons; i++ )
		{
			final AddOn current = (AddOn)addons.get(i);
			pluginsMenu.add(current.getMenuItem());
		}
		
		// The Plugins submenu is attached only when at least one add-on loaded.
		if(numOfAddons > 0)
		{	
			filemenu.add(pluginsMenu);
			filemenu.addSeparator();
		}
		else
		{
		    // no add-ons found: drop the unused plugins menu
		    pluginsMenu = null;	
		    System.gc();	    
		}

		filemenu.add( createMenuItem( "Exit", new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				final int res = JOptionPane.showConfirmDialog(	null
																, "Do you want to exit this application?"
																, "EXIT?"
																, JOptionPane.YES_NO_OPTION );
				if( res == JOptionPane.YES_OPTION )
				{
					// Handlers run before the log instance is deleted and before System.exit,
					// which does not return.
					exitCallback();
					OutputStream.DeleteInstance(); // delete log file
					System.exit( 0 );
				}
			}
		}
		) );
		
		optionmenu.add( createMenuItem( "Connection...", new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				final ConnectionConfigDialog dialog = new ConnectionConfigDialog( _downloadpane.getFrame() );
				dialog.setConnectionInfo( m_ConnectionInfo );
				// Because the dialog is modal, open blocks until the user closes it. The isValid
				// check below therefore sees the final choice.
				dialog.setModal( true );
				dialog.open();
				// This means OK was pressed. On Cancel or window close the stored connection info
				// is kept unchanged and nothing is saved.
				if( dialog.isValid() )
				{
					m_ConnectionInfo = dialog.getConnectionInfo();
					m_ConnectionInfo.SaveConfig();
					// show new settings in the statusbar
					setStatusConnection();
				}
			}
		}
		) );

		helpmenu.add( "Help" );
		helpmenu.addSeparator();
		helpmenu.add( createMenuItem( "About", new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Here this is the anonymous listener, so the image is looked up relative to that
				// class's package.
				final URL url = this.getClass().getResource( "splash.jpg" );
				
				String versionText = "";
				
				switch(_kindOfSoftware)
				{
					case 0: versionText = "(customer version)"; break;
					case 1: versionText = "(OEM version)"; break;
					case 2: 
						versionText = "<font size='-1' color='ee0000'>(for internal use only)</font>"; 
						break;
						
					default: break;
				}
				
				final AboutBox box = new AboutBox( new ImageIcon( url ), new StringBuffer
				("<html>"
				+ "<h2>PackageLoader " + PACKAGE_LOADER_VERSION + "<br>"
				+ "(" + PACKAGE_LOADER_BUILT_DATE + ")<br>"
				+ versionText
				+ "<font size='-1' color='1e90ff'>"
				+ "<br><br>Vendor AG<br>"
				+ "Auto Ident<br>"
				+ "Sample Street 1<br>"
				+ "D - 00000 Sampletown<br>"
				+ "Germany</font><br><br>"
				+ "<a href='www.vendor.example'>www.vendor.example<a>"
				+ "</html>").toString() );
				box.setVisible( true );
			}
		}
		) );
		// Add menu to bar
		menu.add( filemenu );
		menu.add( optionmenu );
		menu.add( helpmenu );
		// Fills the status labels from the current connection info, unless fixed texts have
		// already been set.
		setStatusConnection();
		return( menu );
	}

	/**
	 *  creates a menuitem with the given title and a listener on it
	 * @param name the title
	 * @param listener the listener which is called when you select the menuitem
	 * @return the new created menuitem
	 */
	private JMenuItem createMenuItem( String name, ActionListener listener )
	{
		final JMenuItem item = new JMenuItem( name );
		item.addActionListener( listener );
		return( item );
	}
	
	/**
	 * Sets the connection type strings in the statusbar
	 */
	private void setStatusConnection()
	{
		// Fixed texts set by the setters below take priority over the connection info.
		if( !_dontChangeConnectionLabels )
		{
			_statusConnection.setText( getConnectionInfo().getType() );
			_statusSettings.setText( getConnectionInfo().toString() );
			_statusProtocol.setText( getConnectionInfo().getProtocol() );
		}
	}
	
	/**
	 * Set the text label for the current connection type
	 * @param text
	 */
	public void setFixedStatusBarConnectionSettings( String text )
	{
		_statusConnection.setText( text );
		_dontChangeConnectionLabels = true;
	}
	
	/**
	 * Set the text label for the connection settings
	 * @param text
	 */
	public void setFixedStatusBarSettings( String text )
	{
		_statusSettings.setText( text );
		_dontChangeConnectionLabels = true;
	}

	/**
	 * enables or disables the download menuitem
	 * @param bEnable true to enable the download menuitem
	 */
	public void enableDownload( boolean bEnable )
	{
		// For a JMenuItem, getComponent returns the item itself.
		_downloadMenuItem.getComponent().setEnabled( bEnable );
	}
	
	/**
	 * Shows the current connection settings in the statusbar
	 */
	public JPanel getStatusBar()
	{
		// The three labels are shared fields and a Swing component has only one parent. A second
		// call moves the labels into the newer panel.
		final JPanel panel = new JPanel();
		// A default GridLayout is one row, so this gives three equal cells for type, settings and
		// protocol.
		panel.setLayout( new GridLayout() );
		final JPanel conTypePan = new JPanel();
		final JPanel conSettingPan = new JPanel();
		final JPanel conProtocolPan = new JPanel();
		conTypePan.setBorder( BorderFactory.createLoweredBevelBorder() );
		conSettingPan.setBorder( BorderFactory.createLoweredBevelBorder() );
		conProtocolPan.setBorder( BorderFactory.createLoweredBevelBorder() );
		conTypePan.add( _statusConnection );
		conSettingPan.add( _statusSettings );
		conProtocolPan.add( _statusProtocol );
		panel.add( conTypePan );
		panel.add( conSettingPan );
		panel.add( conProtocolPan );
		return( panel );
	}
}
