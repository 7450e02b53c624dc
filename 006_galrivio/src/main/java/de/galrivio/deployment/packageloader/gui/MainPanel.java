/*
 * A Swing panel that lets the user choose a package file by typing, browsing or dropping it,
 * checks the file, shows its name and version, and starts the deployment. Every edit of the
 * package path runs checkRightFile, which enables or disables Start and shows or hides the
 * key-file row. Start sends .fwp packages to FWPLauncher with the key path. Other packages go to
 * the shared broker on a new thread, with this panel as its UserInterface for login, terms,
 * progress, key file and result. Records from the deployment logger are collected in _outStream,
 * and reportResult shows them.
 */
package de.galrivio.deployment.packageloader.gui;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.broker.Broker;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Source;
import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.broker.Version;
import de.galrivio.deployment.broker.settings.BrokerSettingsScope;
import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsRepository;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.broker.tools.BuilderHelper;
import de.galrivio.deployment.broker.update.ThreadBroker;
import de.galrivio.deployment.broker.update.UpdateBroker;
import de.galrivio.deployment.packageloader.fallback.FWPLauncher;
import de.galrivio.deployment.packageloader.gui.config.ConnectionConfigDialog;
import de.galrivio.deployment.packageloader.gui.config.FileselectBox;
import de.galrivio.deployment.packageloader.logging.ProtocolFormatter;
import de.galrivio.deployment.packageloader.logging.ProtocolHandler;
import de.galrivio.deployment.packformat.SPKSource;
import de.galrivio.deployment.packformat.spk.SPKContainer;
import de.galrivio.deployment.packformat.spk.SPKDescriptionFile;
import de.galrivio.deployment.packformat.spk.Setting;
import de.galrivio.deployment.packformat.tools.StringOutputStream;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The Class MainPanel.
 */
public class MainPanel extends JPanel implements UserInterface
{

	/** Name of the root deployment logger. */
	private static final String LOGGER_ROOT_DEPLOYMENT = "de.galrivio.deployment";

	/** The _bundle. */
	private ResourceBundle _bundle = ResourceBundle.getBundle( "de.galrivio.deployment.packageloader.gui.resources.messages" );

	/** The Constant ALLOWEDFILES. */
	private final static String ALLOWEDFILES = "(.*\\.(spk|sapk|fwp))|test.zip";

	/** The Constant PROP_FILE. */
	private final static File PROP_FILE = new File( "pl4config.properties" );

	// GUI
	/** The _config btn. */
	private JButton _configBtn;

	/** The _logo. */
	private JLabel _logo;

	/** The _package label. */
	private JLabel _packageLabel;

	/** The _key label. */
	private JLabel _keyLabel;

	/** The _path tf. */
	private JTextField _pathTF;

	/** The _path key tf. */
	private JTextField _pathKeyTF;

	/** The _browse btn. */
	private JButton _browseBtn;

	/** The _browse key btn. */
	private JButton _browseKeyBtn;

	/** The _status text. */
	private JLabel _statusText;

	/** The _status bar. */
	private JProgressBar _statusBar;

	/** The _start btn. */
	private JButton _startBtn;

	/** The _close btn. */
	private JButton _closeBtn;

	/** The _settings repo. */
	private SettingsRepository _settingsRepo;

	/** The _broker. */
	private Broker _broker = new ThreadBroker( new UpdateBroker() );

	/** The _out stream. */
	private StringOutputStream _outStream = new StringOutputStream();

	/** The _frame. */
	private JFrame _frame;

	/** The _protocol handler. */
	private ProtocolHandler _protocolHandler;

	/**
	 * Passed to FWPLauncher in startUpdate. Both constructors set it to true before they return.
	 */
	private boolean _showFWPConfirmDialog = false;

	/**
	 * Instantiates a new panel with hidden settings.
	 * 
	 * @param frame
	 */
	public MainPanel( JFrame frame )
	{
		// With hidesettings true, pl4config.properties is not loaded and the config button stays
		// hidden.
		this( frame, true );
		this._showFWPConfirmDialog = true;
	}

	/**
	 * Instantiates a new main panel.
	 * @param frame the frame
	 * @param hidesettings whether the settings are hidden and not loaded
	 */
	public MainPanel( JFrame frame, boolean hidesettings )
	{
		_frame = frame;
		setLayout( new GridBagLayout() );
		// The repository is created whether or not settings are hidden. When hidden, it keeps
		// these initial contents unless setConnectionSettings adds groups to it.
		this._settingsRepo = new SettingsRepository( CommunicationSettingsBuilder.createFromString( "" ),
				new BrokerSettingsScope() );
		if( !hidesettings )
		{
		  // The relative path resolves against the process working directory.
		  this._settingsRepo.load( PROP_FILE );
		}
		
		// initWindow must run before the config button's visibility is set below, because it
		// creates _configBtn.
		initWindow();
		initLogger();
		_configBtn.setVisible( !hidesettings );
		
		// by default: FWPUpdates !
		_showFWPConfirmDialog = true;
	}

	/**
	 * Inits the logger.
	 */
	private void initLogger()
	{
		// set content of ProtocolHandler to strem
		this._outStream.reset();

		// Creating the logger first registers it with the LogManager, so the lookup by name
		// further down finds it; LogManager.getLogger returns null for a name that has not been
		// created.
		Logger.getLogger( LOGGER_ROOT_DEPLOYMENT );
		// reset closes and removes every handler on every logger, so deployment records go only to
		// the protocol handler attached below.
		LogManager.getLogManager().reset();
		// The handler writes formatted records into _outStream, and reportResult shows that text
		// in the ResultWindow.
		this._protocolHandler = new ProtocolHandler( this._outStream );
		this._protocolHandler.setFormatter( new ProtocolFormatter() );
		LogManager.getLogManager().getLogger( LOGGER_ROOT_DEPLOYMENT ).addHandler( this._protocolHandler );
	}

	/**
	 * Enable logger.
	 * @param loggerOn the logger on
	 */
	private void enableLogger( boolean loggerOn )
	{
		// Enabling first clears the stream, so the protocol holds only what is logged after this
		// point.
		if( loggerOn )
		{
			// clear content
			this._outStream.reset();
			LogManager.getLogManager().getLogger( LOGGER_ROOT_DEPLOYMENT ).addHandler( this._protocolHandler );
		}
		else
		{
			LogManager.getLogManager().getLogger( LOGGER_ROOT_DEPLOYMENT ).removeHandler( this._protocolHandler );
		}
	}

	/**
	 * Inits the window.
	 */
	private void initWindow()
	{
		// init logo
		_logo = new JLabel( new ImageIcon( MainWindow.class.getResource( "resources/sick_logo.gif" ) ) );
		_logo.setBackground( Color.WHITE );
		_logo.setOpaque( true );
		_logo.setHorizontalAlignment( SwingConstants.LEADING );
		_logo.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
		// Hovering over the logo shows the printable version string.
		_logo.setToolTipText( Version.getPrintableVersionString() );

		// init config button
		_configBtn = new JButton( new ImageIcon( MainWindow.class.getResource( "resources/gear.png" ) ) );
		// These three calls leave the config button as a bare icon with no border, focus ring or
		// button background.
		_configBtn.setBorderPainted( false );
		_configBtn.setFocusPainted( false );
		_configBtn.setContentAreaFilled( false );

		// init path
		_packageLabel = new JLabel( "Package:" );
		_keyLabel = new JLabel( "Key:" );
		_pathTF = new JTextField( "" );
		_pathKeyTF = new JTextField( "" );
		// A drop anywhere on the panel, or on the package field itself, fills the package field;
		// the key field accepts drops only on itself.
		setAsDropTarget( this, _pathTF );
		setAsDropTarget( _pathTF, _pathTF );
		setAsDropTarget( _pathKeyTF, _pathKeyTF );
		_browseBtn = new JButton( _bundle.getString( "Browse" ) );
		_browseKeyBtn = new JButton( _bundle.getString( "Browse" ) );

		// init start
		_startBtn = new JButton( _bundle.getString( "Start" ) );
		// Start stays disabled until checkRightFile accepts a file.
		_startBtn.setEnabled( false );
		_closeBtn = new JButton( _bundle.getString( "Close" ) );
		_statusText = new JLabel( _bundle.getString( "HINT" ) );
		_statusText.setHorizontalAlignment( SwingConstants.CENTER );
		_statusBar = new JProgressBar();
		// The 0–100 range matches the percentage that updateProgress passes in unchanged.
		_statusBar.setMinimum( 0 );
		_statusBar.setMaximum( 100 );
		_statusBar.setValue( 0 );
		_statusBar.setStringPainted( true );

		// Listeners are registered before the first check, so later changes to the path, such as
		// setPath from MainWindow, validate the file again. The first check sees an empty field,
		// so it shows the hint, hides the key row and locks Start.
		enableKeyfileInput( false );
		layoutGui();
		setEvents();
		checkRightFile();
	}

	/**
	 * Sets the as drop target.
	 * @param panel the panel
	 * @param textTarget the text target
	 */
	public void setAsDropTarget( JComponent panel, final JTextComponent textTarget )
	{
		// The drop override is synchronized on this DropTarget, so two drops on the same target
		// are handled one after the other.
		panel.setDropTarget( new DropTarget()
		{
			
			@Override
			public synchronized void drop( DropTargetDropEvent evt )
			{
				try
				{
					// acceptDrop must come before getTransferData, which fails on a drop that has
					// not been accepted.
					evt.acceptDrop( DnDConstants.ACTION_COPY );
					// Probably the "unchecked" warnings cannot be prevented
					List< File > droppedFiles = ( List< File > )evt.getTransferable().getTransferData(
							DataFlavor.javaFileListFlavor );
					// Only the first dropped file is used; for example, dropping a.spk and b.spk
					// puts only a.spk's absolute path in the field.
					if( !droppedFiles.isEmpty() )
					{
						textTarget.setText( droppedFiles.get( 0 ).getAbsolutePath() );
					}
				}
				catch( Exception ex )
				{
					// If the transfer data cannot be read, for example because the drop holds no
					// file list, the stack trace is printed and the field is left unchanged.
					ex.printStackTrace();
				}
			}
		} );
	}

	/**
	 * Sets the events.
	 */
	private void setEvents()
	{
		_configBtn.addActionListener( new ActionListener()
		{
			
			@Override
			public void actionPerformed( ActionEvent event )
			{
				showConfig();
			}
		} );

		// file selection box
		_browseBtn.addActionListener( new ActionListener()
		{
			
			@Override
			public void actionPerformed( ActionEvent event )
			{
				// These browse filters are not the same as ALLOWEDFILES. They are not anchored to
				// a dot and do not include test.zip, so checkRightFile still decides whether Start
				// is enabled.
				selectFile( "(.*spk)|(.*sapk)|(.*fwp)", "Package", _pathTF );
			}
		} );
		_browseKeyBtn.addActionListener( new ActionListener()
		{
			
			@Override
			public void actionPerformed( ActionEvent event )
			{
				selectFile( "(.*key)", "Key File", _pathKeyTF );
			}
		} );
		_closeBtn.addActionListener( new ActionListener()
		{
			
			@Override
			public void actionPerformed( ActionEvent event )
			{
				// Under MainWindow, hiding the frame ends the process, because its
				// setVisible(false) calls System.exit.
				_frame.setVisible( false );
			}
		} );
		_startBtn.addActionListener( new ActionListener()
		{
			
			@Override
			public void actionPerformed( ActionEvent event )
			{
				startUpdate();
			}
		} );
		// setText on a non-empty field fires a remove and then an insert. checkRightFile can
		// therefore run twice, the first time on an empty field.
		_pathTF.getDocument().addDocumentListener( new DocumentListener()
		{
			
			@Override
			public void removeUpdate( DocumentEvent event )
			{
				checkRightFile();
			}
			
			@Override
			public void insertUpdate( DocumentEvent event )
			{
				checkRightFile();
			}
			
			@Override
			public void changedUpdate( DocumentEvent event )
			{
				// not used
			}
		} );
		_pathTF.addMouseListener( new MouseAdapter()
		{
			
			@Override
			public void mouseClicked( MouseEvent evt )
			{
				if( evt.getButton() == MouseEvent.BUTTON3 )
				{
				}
			}
		} );
	}

	/**
	 * Show debug information: Version and additional infos of the package.
	 */
	private void extractAdditionalInformation()
	{
		// The .fwp info is read on a new thread and reported when it is ready. A missing key shows
		// as "null", for example "null [ null ]".
		if( isFWP() )
		{
			Thread th = new Thread( new Runnable()
			{
				
				@Override
				public void run()
				{
					HashMap< String, String > map = FWPLauncher.getAdditionalInfo( _pathTF.getText() );

					report( map.get( "name" ) + " [ " + map.get( "version" ) + " ]" );
				}
			} );
			th.start();
		}
		else
		{
			// An SPK package is read at once on the calling thread. For example, name App and
			// version 1.2 give the status "App [ 1.2 ]".
			SPKContainer container = new SPKContainer( new File( _pathTF.getText() ) );
			SPKDescriptionFile desc = container.getDescription();
			Setting general = desc.getGeneral();
			report( general.getName() + " [ " + general.getConfigs().get( "version" ) + " ]" );
		}
	}

	/**
	 * Check if we have a regular spk, sapk or fwp file.
	 */
	private void checkRightFile()
	{
		// new File never returns null, so the result depends only on the file existing as a
		// regular file and on its name. matches needs the whole name to match and is
		// case-sensitive: "update.fwp" passes, but "update.FWP" and "mytest.zip" do not.
		File file = new File( _pathTF.getText().trim() );
		boolean res = file != null && file.exists() && file.isFile()
				&& file.getName().matches( ALLOWEDFILES );

		if( res )
		{
			// This placeholder stays until extractAdditionalInformation reports; for .fwp files
			// that report comes from a background thread.
			_statusText.setText( "..." );
			extractAdditionalInformation();
			// The key row appears only for .fwp packages.
			checkNeedKeyfile();
		}
		else
		{
			// The emptiness test uses the untrimmed text, so a field holding only spaces shows
			// NO_VALID_FILE instead of the hint.
			if( _pathTF.getText().isEmpty() )
			{
				_statusText.setText( this._bundle.getString( "HINT" ) );
				enableKeyfileInput( false );
			}
			else
			{
				_statusText.setText( this._bundle.getString( "NO_VALID_FILE" ) );
				enableKeyfileInput( false );
			}
		}

		// Start is enabled exactly when the file check passed.
		lock( !res );

	}

	/**
	 * Checks if we got fwp file that needs a keyfile.
	 */
	private void checkNeedKeyfile()
	{
		enableKeyfileInput( isFWP() );
	}
	
	/**
	 * Checks if the file is a fwp file.
	 * @return true, if is fwp
	 */
	public boolean isFWP()
	{
		// The route is decided from the current text each time this is called, and the check is
		// case-sensitive, so "x.FWP" takes the SPK route.
		return this._pathTF.getText().trim().endsWith( ".fwp" ); //$NON-NLS-1$
	}

	/**
	 * Enable keyfile input.
	 * @param needsKey the needs key
	 */
	private void enableKeyfileInput( boolean needsKey )
	{
		// The row is hidden rather than disabled; GridBagLayout gives invisible components no
		// space.
		_keyLabel.setVisible( needsKey );
		_browseKeyBtn.setVisible( needsKey );
		_pathKeyTF.setVisible( needsKey );
	}

	/**
	 * Start update.
	 */
	private void startUpdate()
	{
		// This clears the protocol stream and attaches the handler before either route starts.
		enableLogger( true );
		if( isFWP() )
		{
			final FWPLauncher launcher = new FWPLauncher( this, this._showFWPConfirmDialog, false, "", "", "" );
			// The key path is passed as typed, so it may be empty when the user entered no key
			// file.
			launcher.start( _pathTF.getText(), _pathKeyTF.getText(), this._settingsRepo.getCommunicationSettings(), false );
		}
		else
		{
			// The SPK route runs on its own thread, so the broker's work does not block the event
			// thread.
			Thread th = new Thread( new Runnable()
			{

				@Override
				public void run()
				{
					Source source = new SPKSource( new File( _pathTF.getText() ) );

					// The stream is cleared again here, which drops anything logged between the
					// click and the start of this thread.
					_outStream.reset();

					// The model name is read from the scope named "broker" under the key MODEL.
					String model = _settingsRepo.getSettingsScopeByName( "broker" ).get( "MODEL" ); //$NON-NLS-1$ //$NON-NLS-2$

					SettingsScope settings = _settingsRepo.getCommunicationSettings();

					// This must run before initConnection, so that DESCRIPTION is already in the
					// settings when the connection is set up.
					MainPanel.this.initInterfaceDescription( settings, source );

					// The broker is created once per panel and reused for every start. It calls
					// back into this panel through the UserInterface methods below.
					_broker.compose( model, source, MainPanel.this );
					_broker.initConnection( settings );

					_broker.start();
				}
			} );

			// process in a separate thread
			th.start();
		}	
		// This runs as soon as the launcher's start returns or the thread has been started, not
		// when the deployment finishes.
		enableLogger( false );
	}

	/**
	 * Identify the device description file within the source and hands it to settings scope.
	 * @param settings scope as destination
	 * @param source as source
	 */
	private void initInterfaceDescription( SettingsScope settings, Source source )
	{
	  // If the source has no usable device description, DESCRIPTION is not set and any earlier
	  // value stays in the scope.
	  File file = BuilderHelper.toFile( source.getControlFileStream( ControlFiles.DEVICEDESCRIPTION ) );
	  if( file != null )
	  {
	    settings.set( "DESCRIPTION", file.getAbsolutePath() );
	  }
	}

	/**
	 * Select a file to process.
	 * @param extension the extension
	 * @param desc the desc
	 * @param comp the comp
	 */
	private void selectFile( String extension, String desc, JTextComponent comp )
	{
		// The dialog opens at the field's current path. Only a confirmed choice replaces the text,
		// which then runs the document listener again.
		FileselectBox fileSelector = new FileselectBox( extension, desc );
		fileSelector.setPath( comp.getText() );
		if( fileSelector.open( false, this ) )
		{
			comp.setText( fileSelector.getPath() );
		}
	}

	/**
	 * Show config.
	 */
	private void showConfig()
	{
		// The modal dialog blocks here until it is closed.
		ConnectionConfigDialog dialog = new ConnectionConfigDialog( _frame, this._bundle );
		dialog.setSettingRepository( this._settingsRepo );
		dialog.setModal( true );
		dialog.open();
		// store the settings only if the dialog yields a valid result
		if( dialog.isValid() )
		{
			// The dialog's repository replaces the current one and is written to
			// pl4config.properties, so the next unhidden start loads it.
			this._settingsRepo = dialog.getSettingRepository();
			this._settingsRepo.save( PROP_FILE );
		}
	}

	/**
	 * Layout the UI.
	 */
	public void layoutGui()
	{
		GridBagConstraints gridBagConstraints;

		// The grid has four columns. From top to bottom: logo, package row, key row, status text,
		// progress bar, and a button row with config, spacer, Start and Close.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets( 0, 0, 0, 0 );
		add( _logo, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		add( _packageLabel, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets( 10, 0, 10, 0 );
		this.add( _pathTF, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		this.add( _browseBtn, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		add( _keyLabel, gridBagConstraints );
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets( 10, 0, 10, 0 );
		this.add( _pathKeyTF, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		this.add( _browseKeyBtn, gridBagConstraints );
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The status text is the only cell with vertical weight, so it takes any extra height.
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		add( _statusText, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		add( _statusBar, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.insets = new Insets( 0, 0, 0, 0 );
		this.add( this._configBtn, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		// This empty label takes the spare width, which pushes Start and Close to the right edge.
		add( new JLabel() , gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 0 );
		this.add( this._startBtn, gridBagConstraints );
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
		this.add( this._closeBtn, gridBagConstraints );
	}

	@Override
	public boolean requestLogin( Session session )
	{
		LoginBox loginBox = new LoginBox( this._frame, this._bundle );
		loginBox.setVisible( true );
		// Cancelling the login box makes this return false, and no identification is set on the
		// session.
		if( !loginBox.isOK() )
			return false;
		// The level and password chosen in the box become the session's identification.
		session.setIdentification( loginBox.getUserLevel(), loginBox.getPassword() );
		return true;
	}

	@Override
	public boolean acceptTerms( Session session )
	{
		InputStream instream = session.getControlFileStream( ControlFiles.CONTRACT );
		// If the package has no contract file, the terms count as accepted.
		if( instream == null )
			return true;
		return TermsWindow.open( instream, this._bundle.getString( "ACCEPT" ) );
	}

	@Override
	public void report( String text )
	{
		this._statusText.setText( text );
	}

	@Override
	public void updateProgress( int percentage, int currentID, Purpose todo )
	{
		this._statusBar.setIndeterminate( percentage < 0 );
		this._statusBar.setValue( percentage );
	}

	@Override
	public void reportResult( boolean success )
	{
		// The window shows the collected protocol text together with the success or failure
		// message.
		ResultWindow resultPane = new ResultWindow( this );
		if( success )
			resultPane.showSuccess( this._bundle.getString( "DOWNLOAD_SUCCEEDED" ), this._outStream.toString() );
		else
			resultPane.showError( this._bundle.getString( "DOWNLOAD_FAILED" ), this._outStream.toString() );
	}

	@Override
	public void lock( boolean locked )
	{
		// lock(true) disables Start, and lock(false) enables it.
		this._startBtn.setEnabled( !locked );
	}

	@Override
	public String getArg( String key )
	{
		// Every key gets an empty string.
		return "";
	}

	/**
	 * Sets the path.
	 * @param path the new path
	 */
	public void setPath( String path )
	{
		this._pathTF.setText( path );
	}

	/**
	 * Sets the connection settings.
	 * @param settings the new connection settings
	 */
	public void setConnectionSettings( SettingsScope settings )
	{
		// The group is added to the current repository and is not saved to disk; the resulting
		// settings are printed to standard output.
		this._settingsRepo.addSettingGroup( settings );
		System.out.println( "setConnectionSettings to " + ConnectionSettingsAccessor.with( settings ).toString() );
	}

	@Override
	public InputStream requestKeyFile( Session session )
	{
		FileselectBox fileSelector = new FileselectBox( "(.*key)", "select a key file" );
		try
		{
			// Cancelling returns null, and a path that cannot be opened prints the stack trace and
			// also returns null. The caller receives the open stream and must close it.
			return fileSelector.open( false, this ) ? new FileInputStream( fileSelector.getPath() ) : null;
		}
		catch( FileNotFoundException e )
		{
			e.printStackTrace();
			return null;
		}
	}
}
