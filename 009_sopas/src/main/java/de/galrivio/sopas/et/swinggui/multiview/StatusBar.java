package de.galrivio.sopas.et.swinggui.multiview;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.DAControlFactory;
import de.galrivio.sopas.device.integration.InternalControlConfiguration;
import de.galrivio.sopas.device.integration.adapter.DAControlContextAdapter;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.devices.extender.sudd.IStatusBarExtender;
import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.services.common.IAppStateListener;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.UserLevelLocalizer;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.common.util.InterruptibleThread;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.IInternalDeviceObject;
import de.galrivio.sopas.framework.frontend.actions.DeviceGoOfflineAction;
import de.galrivio.sopas.framework.frontend.actions.DeviceGoOnlineAction;
import de.galrivio.sopas.framework.frontend.actions.LogInDeviceAction;
import de.galrivio.sopas.framework.frontend.actions.UploadParametersAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * The status bar
 * 
 */
public class StatusBar extends JPanel implements IProgressListener
{

  /**
   * The property change listener for the active devices.
   */
  private DevicePropertyChangeListener   m_propertyListener;

  /**
   * The device authenticator listener
   */
  private AuthenticatorListener          m_authenticatorListener;

  /** The main panel */
  private JPanel                         m_deviceStatusPanel;

  /** The progress panel */
  private JPanel                         m_progressbarPanel;

  /** Current user level */
  private JLabel                         m_userLevel;
  /** Current device status */
  private JLabel                         m_status;

  /** Current device name */
  private JLabel                         m_deviceName;

  /** Current device connection parameter */
  private JLabel                         m_connParameter;

  /** Current device synchronization staus */
  private JLabel                         m_syncStatus;

  /** The label for progress information */
  private JLabel                         m_progressLabel;

  /** The device control */
  private JComponent                     m_deviceControl;

  private final static ImageIcon         DEVICE_ICON              = FrontendResources
                                                                      .getIcon( "DEVICE" );
  private final static ImageIcon         DEVICE_ICON_LOCKED       = FrontendResources
                                                                      .getIcon( "DEVICE_LOCKED" );

  /** Current device status icon: offline */
  private ImageIcon                      m_offlineIcon;

  /** Current device online status icon: online */
  private ImageIcon                      m_onlineIcon;

  /** Current device online status icon: checking */
  private ImageIcon                      m_checkingIcon;

  /** Current device sync status icon: synchronized/not synchronized */
  private ImageIcon                      m_synchronizedIcon, m_notsynchronizedIcon;

  /** Current device download mode icon: on demand/immediate */
  private ImageIcon                      m_immediatelyIcon, m_onDemandIcon;

  /** Download mode label */
  private JLabel                         m_downloadMode;

  /** Progress bar */
  private JProgressBar                   m_progressBar;

  /** Progress bar max. value */
  private static final int               PROGRESSBAR_MAX_VAL      = 100;

  /** Progress bar min. value */
  private static final int               PROGRESSBAR_MIN_VAL      = 0;

  /**
   * Delay in milliseconds between load meter polls.
   */
  private static final int               LOADMETER_INTERVAL       = 1000;

  /**
   * The status bar constructor.
   * 
   */
  public StatusBar()
  {
    SpringLayout l_deviceStatusLayout = new SpringLayout();
    m_deviceStatusPanel = new JPanel( l_deviceStatusLayout );

    // Right-aligned, with 10 px horizontal and 5 px vertical gaps.
    m_progressbarPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 5 ) );

    setLayout( new BorderLayout() );
    setBorder( null );

    add( m_deviceStatusPanel, BorderLayout.CENTER );
    add( m_progressbarPanel, BorderLayout.EAST );

    ImageIcon l_toolSquareIcon = FrontendResources.getIcon( "TOOL_SQUARE" );
    ImageIcon l_userIcon = FrontendResources.getIcon( "USER" );
    ImageIcon l_parameterIcon = FrontendResources.getIcon( "PARAMETER" );
    m_onlineIcon = FrontendResources.getIcon( "ONLINE" );
    m_offlineIcon = FrontendResources.getIcon( "OFFLINE" );
    m_checkingIcon = FrontendResources.getIcon( "CHECKING" );
    m_synchronizedIcon = FrontendResources.getIcon( "SYNCHRONIZED" );
    m_notsynchronizedIcon = FrontendResources.getIcon( "NOTSYNCHRONIZED" );
    m_immediatelyIcon = FrontendResources.getIcon( "IMMEDIATELY" );
    m_onDemandIcon = FrontendResources.getIcon( "ONDEMAND" );

    // add labels to statusbar
    m_userLevel = new JLabel();
    // Component names identify the labels when the component tree is searched by name.
    m_userLevel.setName( "StatusBar.UserLevel" );
    m_userLevel.setIcon( l_userIcon );
    m_userLevel.addMouseListener( new DoubleClickMouseAdapter()
    {
      protected void onDoubleClick( IInternalDeviceObject device )
      {
        LogInDeviceAction l_action = new LogInDeviceAction();
        l_action.actionPerformed( null );
      }
    } );
    appendDeviceStatusControl( m_userLevel );

    m_deviceName = new JLabel();
    m_deviceName.setName( "StatusBar.DeviceName" );
    m_deviceName.setIcon( DEVICE_ICON );
    appendDeviceStatusControl( m_deviceName );

    m_connParameter = new JLabel();
    m_connParameter.setName( "StatusBar.ConnectionParameter" );
    m_connParameter.setIcon( l_parameterIcon );
    appendDeviceStatusControl( m_connParameter );

    m_status = new JLabel();
    m_status.setName( "StatusBar.DeviceStatus" );
    m_status.setIcon( m_offlineIcon );
    m_status.addMouseListener( new DoubleClickMouseAdapter()
    {
      protected void onDoubleClick( IInternalDeviceObject device )
      {
        // Online goes offline. Offline goes online only if a communicator exists; otherwise the
        // double click does nothing.
        if( device.isOnline() )
        {
          DeviceGoOfflineAction l_action = (DeviceGoOfflineAction) Resources
              .getBean( "DeviceGoOfflineAction" );
          l_action.actionPerformed( null );
        }
        else if( device.getCommunicator2() != null )
        {
          DeviceGoOnlineAction l_action = (DeviceGoOnlineAction) Resources
              .getBean( "DeviceGoOnlineAction" );
          l_action.actionPerformed( null );
        }
      }
    } );
    appendDeviceStatusControl( m_status );

    m_syncStatus = new JLabel();
    m_syncStatus.setName( "StatusBar.SyncStatus" );
    m_syncStatus.setIcon( m_notsynchronizedIcon );
    m_syncStatus.addMouseListener( new DoubleClickMouseAdapter()
    {
      protected void onDoubleClick( IInternalDeviceObject device )
      {
        // Parameters are uploaded only while the device is online.
        if( device.isOnline() )
        {
          INamedValues l_args = new NamedValues();
          l_args.setValue( "KEY_ETCORE", m_viewController.getETCore() );
          UploadParametersAction l_action = new UploadParametersAction();
          l_action.setArguments( l_args );
          l_action.actionPerformed( null );
        }
      }

    } );
    appendDeviceStatusControl( m_syncStatus );

    m_downloadMode = new JLabel();
    m_downloadMode.setName( "StatusBar.DownloadMode" );
    m_downloadMode.setIcon( m_immediatelyIcon );
    appendDeviceStatusControl( m_downloadMode );

    m_progressLabel = new JLabel();
    m_progressLabel.setName( "StatusBar.ProgressText" );
    m_progressLabel.setIcon( l_toolSquareIcon );
    m_progressbarPanel.add( m_progressLabel );

    // add progress bar to statusbar
    m_progressBar = new JProgressBar( PROGRESSBAR_MIN_VAL, PROGRESSBAR_MAX_VAL );
    m_progressBar.setName( "StatusBar.ProgressBar" );
    m_progressBar.setPreferredSize( new Dimension( 250, 12 ) );

    m_progressbarPanel.add( m_progressBar );

    // add load-meter to statusbar
    m_csLoadMeter = new CSLoadMeter();
    m_csLoadMeter.setName( "StatusBar.LoadMeter" );
    m_progressbarPanel.add( m_csLoadMeter );
    // reset() already hides the progress bar and label, so the next call only repeats that.
    reset();
    setProgressVisible( false );

    m_propertyListener = new DevicePropertyChangeListener();
    m_authenticatorListener = new AuthenticatorListener();
    // The size is fixed from the layout at construction. Minimum width 0 and unbounded maximum
    // width with a fixed height let a parent stretch the bar horizontally only.
    setPreferredSize( getPreferredSize() );
    setMinimumSize( new Dimension( 0, getPreferredSize().height ) );
    setMaximumSize( new Dimension( Integer.MAX_VALUE, getPreferredSize().height ) );

  }

  /**
   * Adds an authenticator listener to the given device
   * 
   * @param device
   *          is the device to which add an autenticator listener
   */
  private void addAuthenticatorListener( IDeviceObject device )
  {
    IDeviceAuthenticator l_authenticator = device.getAuthenticator();
    l_authenticator.addAuthenticatorListener( m_authenticatorListener );
    // The lock icon is refreshed from the authenticator's current state right after the listener
    // is attached.
    updateExclusiveAccessFlag( l_authenticator.hasExclusiveAccess() );
  }

  /**
   * Removes an authenticator listener from the given device
   * 
   * @param device
   *          is the device to which remove an autenticator listener
   */
  private void removeAuthenticatorListener( IDeviceObject device )
  {
    IDeviceAuthenticator l_authenticator = device.getAuthenticator();
    l_authenticator.removeAuthenticatorListener( m_authenticatorListener );
    // The lock icon is refreshed again after the listener is detached, so it matches the device's
    // state at that moment.
    updateExclusiveAccessFlag( l_authenticator.hasExclusiveAccess() );
  }

  private class AppStateListenerAdapter implements IAppStateListener
  {
    private IDeviceObject m_oldDevice;

    @Override
    public void deviceChanged( IDeviceObject p_device, IAppStateInfo p_appstateInfo )
    {
      // Listeners are detached from the previous device before they are attached to the new one.
      // This keeps the shared listeners registered on at most one device at a time. m_oldDevice
      // also supplies the device for user level names.
      if( m_oldDevice != null )
      {
        removeAuthenticatorListener( m_oldDevice );
        m_oldDevice.removePropertyChangeListener( m_propertyListener );
        m_oldDevice.removeDeviceListener( m_propertyListener );
        m_oldDevice = null;
      }

      // A null device resets every label through updateDeviceInfo, and no listeners are attached.
      updateDeviceInfo( p_device );
      if( p_device != null )
      {
        addAuthenticatorListener( p_device );
        p_device.addPropertyChangeListener( m_propertyListener );
        p_device.addDeviceListener( m_propertyListener );
        m_oldDevice = p_device;
      }
    }

    @Override
    public void projectChanged( IProject p_project, IAppStateInfo p_appstateInfo )
    {
      // Ignore
    }

    @Override
    public void userLevelChanged( UserLevel p_userLevel, IAppStateInfo p_appstateInfo )
    {
      // m_oldDevice may be null when no device is active.
      setUserLevel( p_userLevel, m_oldDevice );
    }
  }

  /** The application state listener adapter. */
  private AppStateListenerAdapter m_appStateListenerAdapter = new AppStateListenerAdapter();
  private CSLoadMeter             m_csLoadMeter;
  private IAppStateManager        m_appStateManager;
  private ViewController          m_viewController;

  /**
   * initialize must run before double clicks or property events are handled, because they use
   * m_viewController and m_appStateManager.
   */
  public void initialize( IAppStateManager appStateManager, ViewController viewController )
  {
    m_appStateManager = appStateManager;
    m_viewController = viewController;

    m_appStateManager.addAppStateListener( m_appStateListenerAdapter );

    // The app state manager is passed on as the IAppStateInfo the load meter polls.
    m_csLoadMeter.initialize( m_appStateManager );
  }

  public void terminate()
  {
    // The load meter thread is stopped first, then the app state listener is removed and the
    // references are dropped.
    m_csLoadMeter.terminate();

    m_appStateManager.removeAppStateListener( m_appStateListenerAdapter );
    m_appStateManager = null;
    m_viewController = null;
  }

  /**
   * Display the given userlevel as string in the status bar.
   * 
   * @param userLevel
   *          to be displayed
   * @param device
   *          to retrieve user level name
   */
  protected void setUserLevel( UserLevel userLevel, IDeviceObject device )
  {
    m_userLevel.setText( UserLevelLocalizer.userLevelToString( userLevel, device ) );
  }

  /**
   * Display the given status as string in the status bar.
   * 
   * @param state
   *          is the communicator state selecting the icon
   * @param status
   *          to be displayed
   */
  private void setStatus( int state, String status )
  {
    m_status.setText( status );
    // The label is hidden whenever its text is null or empty. This is how reset() makes the fields
    // disappear.
    m_status.setVisible( status != null && !status.equals( "" ) );
    // Uncertain and reconnecting count as checking. Any other state also gets the offline icon,
    // even when updateDeviceStatus shows the mapped text for it.
    switch( state )
    {
      case ICommunicator2.STATE_OFFLINE:
      {
        m_status.setIcon( m_offlineIcon );
        break;
      }
      case ICommunicator2.STATE_UNCERTAIN:
      case ICommunicator2.STATE_RECONNECTING:
      {
        m_status.setIcon( m_checkingIcon );
        break;
      }
      case ICommunicator2.STATE_ONLINE:
      {
        m_status.setIcon( m_onlineIcon );
        break;
      }
      default:
        m_status.setIcon( m_offlineIcon );
        break;
    }
  }

  /**
   * Displays the synchronization status in the status bar.
   * 
   * @param bSync
   *          sync if true
   * @param status
   *          to be displayed
   */
  private void setSyncStatus( boolean bSync, String status )
  {
    m_syncStatus.setText( status );
    m_syncStatus.setVisible( status != null && !status.equals( "" ) );
    m_syncStatus.setIcon( bSync ? m_synchronizedIcon : m_notsynchronizedIcon );
  }

  /**
   * Display the given communication info as string in the status bar.
   * 
   * @param commInfo
   *          to be displayed
   */
  private void setConnParameter( String commInfo )
  {
    m_connParameter.setText( commInfo );
    m_connParameter.setVisible( commInfo != null && !commInfo.equals( "" ) );
  }

  /**
   * Display the given device name as string in the status bar.
   * 
   * @param deviceName
   *          to be displayed
   */
  private void setDeviceName( String deviceName )
  {
    m_deviceName.setText( deviceName );
    m_deviceName.setVisible( deviceName != null && !deviceName.equals( "" ) );
  }

  /**
   * Sets the download mode to the status bar
   * 
   * @param bOnDemand
   *          true for the on demand icon, false for the immediate icon
   * @param mode
   *          is the download mode text
   */
  private void setDownloadMode( boolean bOnDemand, String mode )
  {
    m_downloadMode.setText( mode );
    m_downloadMode.setVisible( mode != null && !mode.equals( "" ) );
    m_downloadMode.setIcon( bOnDemand ? m_onDemandIcon : m_immediatelyIcon );
  }

  /**
   * Sets the device custom control to the status bar
   * 
   * @param control
   *          is the new control
   */
  private void setDeviceControl( DAControl control )
  {
    JComponent l_newControl = control != null ? control.getComponent() : null;
    // Compared by identity. The panel is only changed when the component itself differs. A null
    // control removes the current one and adds nothing.
    if( m_deviceControl != l_newControl )
    {
      if( m_deviceControl != null )
      {
        // The device control is the only component added after construction, and it is removed
        // before a new one is appended. So it is always last, and no other component's WEST
        // constraint refers to it.
        removeDeviceStatusControl( m_deviceControl );
      }
      m_deviceControl = l_newControl;
      if( m_deviceControl != null )
      {
        appendDeviceStatusControl( m_deviceControl );
      }
    }
    repaint();
  }

  /**
   * Removes a component from the device status panel
   * 
   * @param comp
   *          is the component to be removed
   */
  private void removeDeviceStatusControl( Component comp )
  {
    // The component is removed from the SpringLayout as well as from the panel, so its stored
    // constraints do not remain behind.
    SpringLayout l_layout = (SpringLayout) m_deviceStatusPanel.getLayout();
    l_layout.removeLayoutComponent( comp );
    m_deviceStatusPanel.remove( comp );
  }

  /**
   * Appends a component to the device status panel
   * 
   * @param comp
   *          is the component to be appended
   */
  private void appendDeviceStatusControl( Component comp )
  {
    // Each component is placed 10 px right of the previously added one, or 10 px from the panel's
    // left edge if it is the first. It sits 5 px below the panel's top, and the panel's bottom
    // edge is tied 5 px below the component being appended.
    Component l_prevComp = m_deviceStatusPanel.getComponentCount() > 0 ? m_deviceStatusPanel
        .getComponent( m_deviceStatusPanel.getComponentCount() - 1 ) : null;
    SpringLayout l_layout = (SpringLayout) m_deviceStatusPanel.getLayout();
    if( l_prevComp != null )
    {
      l_layout.putConstraint( SpringLayout.WEST, comp, 10, SpringLayout.EAST, l_prevComp );
    }
    else
    {
      l_layout.putConstraint( SpringLayout.WEST, comp, 10, SpringLayout.WEST, m_deviceStatusPanel );
    }
    l_layout.putConstraint( SpringLayout.NORTH, comp, 5, SpringLayout.NORTH, m_deviceStatusPanel );
    l_layout.putConstraint( SpringLayout.SOUTH, m_deviceStatusPanel, 5, SpringLayout.SOUTH, comp );
    m_deviceStatusPanel.add( comp );
  }

  /**
   * Set progress bar visible/invisible.
   * 
   * @param visible
   */
  public void setProgressVisible( boolean visible )
  {

    m_progressBar.setVisible( visible );
    m_progressLabel.setVisible( visible );

  }

  /**
   * 
   * Set progress bar value(%). If at 100% or more the progress bar will be not visibile
   * 
   * @param progressPercentage
   *          : progress bar value: if progressPercentage<0 the bar will be in mode
   *          indeterminate. If progressPercentage>=100 the progress bar will be not visibile
   */
  public void setProgressPercentage( int progressPercentage )
  {
    // 100 or more hides the bar and its label. A negative value shows an indeterminate bar. For
    // example, 40 shows a determinate bar at 40 on the 0 to 100 scale.
    if( progressPercentage >= 100 )
    {
      setProgressVisible( false );
    }
    else
    {
      if( progressPercentage < 0 )
      {
        setProgressVisible( true );
        m_progressBar.setIndeterminate( true );
      }
      else
      {

        setProgressVisible( true );
        // Indeterminate mode is switched off explicitly, in case an earlier negative value turned
        // it on.
        m_progressBar.setIndeterminate( false );
        m_progressBar.setValue( progressPercentage );
      }

    }
  }

  /**
   * Sets the text for the progress information label.
   * 
   * @param labelText
   */
  public void setProgressText( String labelText )
  {
    m_progressLabel.setText( labelText );
  }

  /**
   * Inform StatusBar about the Active View changes. In dependence on current ActiveView
   * device the device information will be displayed.
   * 
   * @param activeViewEvent
   */
  public void activeViewChanged( de.galrivio.sopas.framework.frontend.ActiveViewEvent activeViewEvent )
  {
    // A null event or an event without a device resets the display. Only the display changes here;
    // no listeners are moved.
    if( activeViewEvent != null )
    {
      IDeviceObject l_newDevice = activeViewEvent.getDevice();
      if( l_newDevice != null )
      {
        updateDeviceInfo( l_newDevice );
      }
      else
      {
        reset();
      }
    }
    else
    {
      reset();
    }
  }

  /**
   * Updates the device information displayed in the status bar
   * 
   * @param device
   *          is the device object to be displayed
   */
  protected void updateDeviceInfo( IDeviceObject device )
  {
    if( device == null )
    {
      reset();
      return;
    }
    setUserLevel( device.getAuthenticator().getCurrentUserLevel(), device );

    String l_nameAndLabel = DeviceUtils.getNameAndLabel( device );
    setDeviceName( l_nameAndLabel );

    updateDeviceStatus( device );

    // Sync text and icon come from the device's current in-sync flag.
    setSyncStatus( device.isInSync() );
    DownloadMode l_dlMode = device.getDownloadMode();
    setDownloadMode( l_dlMode );

    setDeviceControl( createDeviceControl( device ) );
  }

  /**
   * Creates a status bar device control based on what is defined in the device extender
   * 
   * @param device
   *          is the current device
   */
  private DAControl createDeviceControl( IDeviceObject device )
  {
    // The control comes from the device's "StatusBar" extender. The result is null when there is
    // no extender or no ControlInfo, and that removes any current control.
    IStatusBarExtender l_statusBarExtender = (IStatusBarExtender) device
        .getExtender( "StatusBar" );
    DAControl l_daControl = null;
    if( l_statusBarExtender != null )
    {
      ControlInfo l_info = l_statusBarExtender.getControlInfo();
      if( l_info != null )
      {
        InternalCommonContext l_commonContext = new InternalCommonContext( this, device, null,
            null );
        IDADevice l_device = l_commonContext.getDevice();
        InternalControlConfiguration l_configuration = new InternalControlConfiguration( l_info,
            l_device );
        IDAControlContext l_controlContext = new DAControlContextAdapter( l_commonContext,
            l_configuration );
        // The device's own class loader is used so that the control class is resolved in the
        // device's context.
        l_daControl = DAControlFactory.createDAControl( l_info, device.getClassLoader() );
        l_daControl.initialize( l_controlContext );
      }
    }
    return l_daControl;
  }

  /**
   * Updates the device connection status
   * 
   * @param device
   *          is the current device
   */
  private void updateDeviceStatus( IDeviceObject device )
  {
    ChannelInfo l_channelInfo = device.getChannelInfo();
    int l_iState;
    String l_statusResource;
    // A null or empty channel info counts as offline: the connection parameter is hidden and state
    // 1 is used.
    if( l_channelInfo != null && !l_channelInfo.isEmpty() )
    {
      String l_displayInfo = (String) l_channelInfo.get( "DisplayInfo" );
      setConnParameter( l_displayInfo );
      // An existing channel info is taken to mean the device also has a communicator; its state
      // selects both the text and the icon.
      ICommunicator2 l_communicator = ((IInternalDeviceObject) device).getCommunicator2();
      l_iState = l_communicator.getState();
      // online, checking (uncertain or reconnecting), anything else = mapped
      if( l_iState == ICommunicator2.STATE_ONLINE )
      {
        l_statusResource = "TOOL_STATUS_DEVICE_ONLINE";
      }
      else if( l_iState == ICommunicator2.STATE_UNCERTAIN || l_iState == ICommunicator2.STATE_RECONNECTING )
      {
        l_statusResource = "TOOL_STATUS_DEVICE_CHECKING";
      }
      else
      {
        l_statusResource = "TOOL_STATUS_DEVICE_MAPPED";
      }
    }
    else
    {
      setConnParameter( "" );
      l_iState = ICommunicator2.STATE_OFFLINE;
      l_statusResource = "TOOL_STATUS_DEVICE_OFFLINE";
    }
    setStatus( l_iState, Resources.getText( l_statusResource ) );
  }

  /**
   * Updates the device synchronization status
   * 
   * @param inSync
   *          tells if a device is synchronized
   */
  private void setSyncStatus( boolean inSync )
  {
    boolean l_bSync = false;
    String l_syncResource;
    if( inSync )
    {
      l_syncResource = "TOOL_STATUS_DEVICE_SYNCHRON";
      l_bSync = true;
    }
    else
    {
      l_syncResource = "TOOL_STATUS_DEVICE_NOT_SYNCHRON";
    }
    setSyncStatus( l_bSync, Resources.getText( l_syncResource ) );
  }

  /**
   * Sets the download mode to the status bar
   * 
   * @param dlMode
   *          is the download mode
   */
  private void setDownloadMode( DownloadMode dlMode )
  {
    // A null mode, or one that is neither immediate nor on demand, leaves the text null. The label
    // is then hidden and keeps the immediate icon.
    String l_downloadMsg = null;
    boolean l_bOnDemand = false;
    if( dlMode != null )
    {
      if( dlMode.equals( DownloadMode.IMMEDIATE ) )
      {
        l_downloadMsg = Resources.getText( "TOOL_DEVICEPROPERTIES_DIALOG_RADIO_IMMEDIATE" );
      }
      else if( dlMode.equals( DownloadMode.ON_DEMAND ) )
      {
        l_downloadMsg = Resources.getText( "TOOL_DEVICEPROPERTIES_DIALOG_RADIO_ONDEMAND" );
        l_bOnDemand = true;
      }
    }
    setDownloadMode( l_bOnDemand, l_downloadMsg );
  }

  /**
   * Reset the status bar
   */
  private void reset()
  {
    // The default user level is shown with no device to name it.
    setUserLevel( UserLevel.DEFAULT, null );
    setStatus( ICommunicator2.STATE_OFFLINE, "" );
    setSyncStatus( false, "" );
    setDeviceName( "" );
    setConnParameter( "" );
    setDownloadMode( false, "" );
    setDeviceControl( null );
    setProgressVisible( false );
  }

  /**
   * PropertyChangeListener for the active devices.
   * 
   */
  class DevicePropertyChangeListener extends DeviceListenerAdapter
      implements PropertyChangeListener
  {
    /**
     * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    public void propertyChange( PropertyChangeEvent evt )
    {
      // Only the download mode, sync, mapping and connection properties are handled; all other
      // property names are ignored.
      if( "device.downloadmode".equals( evt.getPropertyName() ) )
      {
        setDownloadMode( (DownloadMode) evt.getNewValue() );
      }
      else if( "device.sync".equals( evt.getPropertyName() ) )
      {
        // The new value must be a non-null Boolean for this unboxing.
        setSyncStatus( ((Boolean) evt.getNewValue()).booleanValue() );
      }
      else if( "device.mapping".equals( evt.getPropertyName() ) )
      {
        // The active device is re-read from the app state manager rather than taken from the
        // event, and the whole display is rebuilt.
        IDeviceObject l_activeDevice = m_appStateManager.getActiveDevice();
        updateDeviceInfo( l_activeDevice );
      }
      else if( "device.connection".equals( evt.getPropertyName() ) )
      {
        IDeviceObject l_activeDevice = m_appStateManager.getActiveDevice();
        updateDeviceInfo( l_activeDevice );
        // The authenticator listener is attached while the device is online and detached when it
        // goes offline. Both paths also refresh the lock icon.
        if( l_activeDevice.isOnline() )
        {
          addAuthenticatorListener( l_activeDevice );
        }
        else
        {
          removeAuthenticatorListener( l_activeDevice );
        }
      }
    }

    /**
     * The label text is rebuilt from the active device, not from the values passed with the event.
     */
    public void labelChanged( Object src, String newLabel, String instanceName )
    {
      IDeviceObject l_activeDevice = m_appStateManager.getActiveDevice();
      String l_nameAndLabel = DeviceUtils.getNameAndLabel( l_activeDevice );
      setDeviceName( l_nameAndLabel );
    }
  }

  /**
   * @see IProgressListener#progress(String) {@inheritDoc}
   */
  public void progress( String text )
  {
    // A text update also makes the bar visible, not only the label.
    setProgressVisible( true );
    setProgressText( text );
  }

  /**
   * @see IProgressListener#progress(int) {@inheritDoc}
   */
  public void progress( int percentage )
  {
    setProgressPercentage( percentage );
  }

  static class CSLoadMeter extends JLabel
  {
    final class UpdateThread extends InterruptibleThread
    {
      UpdateThread()
      {
        super( "Statusbar-LoadMeter" );
      }

      @Override
      protected void doSomething() throws InterruptedException
      {
        try
        {
          // Sleep before polling, so the first load reading comes one interval after the thread
          // starts. The label is updated through EventQueue.invokeLater because Swing components
          // must only be touched on the event dispatch thread. An interrupt during the sleep is
          // logged and ends this pass without touching the icon.
          Thread.sleep( LOADMETER_INTERVAL );
          // Final so that the Runnable below can capture the chosen icon.
          final Icon l_icon;
          IDeviceObject l_device = m_appStateInfo.getActiveDevice();
          if( l_device != null && l_device.isOnline() )
          {
            int l_csLoad = l_device.getCSLoad();

            // Load buckets: 0 gives none, 1 to 29 low, 30 to 59 medium, 60 to 89 high, and 90 or
            // more full. For example, 45 shows the medium icon. A negative value is below 30, so
            // it shows the low icon.
            if( l_csLoad == 0 )
            {
              l_icon = NONE_ICON;
            }
            else if( l_csLoad < 30 )
            {
              l_icon = LOW_ICON;
            }
            else if( l_csLoad < 60 )
            {
              l_icon = MEDIUM_ICON;
            }
            else if( l_csLoad < 90 )
            {
              l_icon = HIGH_ICON;
            }
            else
            {
              l_icon = FULL_ICON;
            }
          }
          else
          {
            // With no active device, or an offline one, the icon is cleared to null so the meter
            // shows nothing.
            l_icon = null;
          }
          EventQueue.invokeLater( new Runnable()
          {
            @Override
            public void run()
            {
              setIcon( l_icon );
            }
          } );
        }
        catch( InterruptedException ie )
        {
          LOG.log( Level.WARNING, "Interrupted in delay.", ie );
        }
      }
    }

    protected static final Logger LOG         = Logger.getLogger( CSLoadMeter.class.getName() );

    /** Icon for no CS load. */
    protected static final Icon   NONE_ICON   = FrontendResources.getIcon( "CSMETER_NONE" );

    /** Icon for low CS load */
    protected static final Icon   LOW_ICON    = FrontendResources.getIcon( "CSMETER_LOW" );

    /** Icon for medium CS load */
    protected static final Icon   MEDIUM_ICON = FrontendResources.getIcon( "CSMETER_MEDIUM" );

    /** Icon for high CS load */
    protected static final Icon   HIGH_ICON   = FrontendResources.getIcon( "CSMETER_HIGH" );

    /** Icon for full CS load */
    protected static final Icon   FULL_ICON   = FrontendResources.getIcon( "CSMETER_FULL" );
    IAppStateInfo m_appStateInfo;

    private UpdateThread          m_updateThread;

    public void initialize( IAppStateInfo appStateInfo )
    {
      m_appStateInfo = appStateInfo;
      m_updateThread = new UpdateThread();
      m_updateThread.start();
    }

    public void terminate()
    {
      // Wait for the thread to end before clearing m_appStateInfo, so the loop never reads it as
      // null while still running. An interrupt during the join is ignored and the fields are
      // cleared anyway.
      m_updateThread.terminate();
      try
      {
        m_updateThread.join();
      }
      catch( InterruptedException e )
      {
        // Ignore
      }
      m_updateThread = null;
      m_appStateInfo = null;
    }

  }

  protected JLabel getDeviceNameLabel()
  {
    return m_deviceName;
  }

  protected JLabel getDownloadModeLabel()
  {
    return m_downloadMode;
  }

  protected JLabel getConnParameterLabel()
  {
    return m_connParameter;
  }

  private void updateExclusiveAccessFlag( boolean hasExclusiveAccess )
  {
    // The locked device icon shows while exclusive access is held.
    m_deviceName.setIcon( hasExclusiveAccess ? DEVICE_ICON_LOCKED : DEVICE_ICON );
  }

  /**
   * Mouse adapter that passes the active device to {@link #onDoubleClick} on a left double
   * click.
   * 
   */
  public abstract class DoubleClickMouseAdapter extends MouseAdapter
  {
    protected DoubleClickMouseAdapter()
    {
      super();
    }

    @Override
    public void mouseClicked( MouseEvent e )
    {
      // Any left click with a click count above 1 triggers, including triple clicks. Nothing
      // happens when the view controller has no active device.
      if( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() > 1 )
      {
        // The active device comes from the view controller, not from the app state manager.
        IInternalDeviceObject l_activeDevice = (IInternalDeviceObject) m_viewController
            .getActiveDevice();
        if( l_activeDevice != null )
        {
          onDoubleClick( l_activeDevice );
        }
      }
    }

    protected abstract void onDoubleClick( IInternalDeviceObject device );
  }

  private class AuthenticatorListener implements IAuthenticatorListener
  {
    public void hasExclusiveAccessChanged( boolean hasExclusiveAccess )
    {
      updateExclusiveAccessFlag( hasExclusiveAccess );
    }

    public void userLevelChanged( UserLevel oldLevel, UserLevel newLevel )
    {
      // Ignore
    }
  }
}
