/*
 * Shows a Swing status bar for one device: user level, device name with serial number, connection
 * id, online state, sync state, download mode, an optional extender-supplied control, and on the
 * right a progress label, progress bar and controller load meter. initialize binds the bar to a
 * device wrapper and attaches one change listener to nine of its JavaFX properties; each change
 * re-runs updateDeviceInfo, which rebuilds every label from the device. Progress arrives through
 * the IProgressListener methods and through a SwingTaskDisplay registered with the task registry
 * on the JavaFX thread; both routes end in setProgressText, setProgressPercentage and
 * setProgressVisible. terminate undoes initialize: it unregisters the display, removes the
 * listeners, stops the load meter thread and clears the device fields. Double-clicks on the labels
 * start device actions such as login, going online or offline, uploading parameters and switching
 * the download mode.
 */
package de.galrivio.sopas.framework.frontend;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.DAControlFactory;
import de.galrivio.sopas.device.integration.InternalControlConfiguration;
import de.galrivio.sopas.device.integration.adapter.DAControlContextAdapter;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.devices.extender.sudd.IStatusBarExtender;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.UserLevelLocalizer;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.common.util.InterruptibleThread;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.actions.CommSettingsAction;
import de.galrivio.sopas.framework.frontend.actions.DeviceGoOfflineAction;
import de.galrivio.sopas.framework.frontend.actions.DeviceGoOnlineAction;
import de.galrivio.sopas.framework.frontend.actions.LogInDeviceAction;
import de.galrivio.sopas.framework.frontend.actions.UploadParametersAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 *         This is the Status bar under the Workbenchwindow.
 *		   The Statusbar is responsible to show all useful information
 *		   about the connected device and current progress/load information. 
 *
 */
public class ETStatusBar extends javax.swing.JPanel implements IProgressListener
{
    
	/**
	 * Declared before the static icons because static initializers run in textual order and
	 * DEVICE_ICON and DEVICE_ICON_LOCKED load their images through RES.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ETStatusBar.class);
    
    /**
     * Holds the left-hand labels, chained by SpringLayout in appendDeviceStatusControl; its last
     * child is the anchor for the next appended one.
     */
    private JPanel m_deviceStatusPanel;
    /**
     * Right-aligned panel for the progress label, progress bar and load meter.
     */
    private JPanel m_progressbarPanel;
    private JLabel m_userLevel;
    private JLabel m_status;
    private JLabel m_deviceName;
    private JLabel m_connParameter;
    private JLabel m_syncStatus;
    private JLabel m_progressLabel;
    /**
     * Component of the extender control currently shown, or null; setDeviceControl compares it by
     * identity to decide whether to swap.
     */
    private JComponent m_deviceControl;
    
	/**
	 * Shown on the device name label when the device has no exclusive access;
	 * updateExclusiveAccessFlag switches it with DEVICE_ICON_LOCKED.
	 */
	private static final ImageIcon DEVICE_ICON = new ImageIcon(RES.getImage("devicewindow.statusbar.device"));
	
	private static final ImageIcon DEVICE_ICON_LOCKED = new ImageIcon(RES.getImage("devicewindow.statusbar.devicelocked"));
	
	private ImageIcon m_offlineIcon;
	private ImageIcon m_onlineIcon;
	private ImageIcon m_checkingIcon;
	private ImageIcon m_synchronizedIcon;
	private ImageIcon m_notsynchronizedIcon;
	private ImageIcon m_immediatelyIcon;
	private ImageIcon m_onDemandIcon;
	private JLabel m_downloadMode;
	private JProgressBar m_progressBar;
	
	/**
	 * Progress is shown as a percentage, so the bar runs from 0 to 100.
	 */
	private static final int PROGRESSBAR_MAX_VAL = 100;
	private static final int PROGRESSBAR_MIN_VAL = 0;
	/**
	 * Milliseconds the load meter thread sleeps before each poll of the controller load.
	 */
	private static final int LOADMETER_INTERVAL = 1000;

    private CSLoadMeter m_csLoadMeter;

    /**
     * Device given to initialize, and m_etDevice is its CoreDeviceWrapper delegate; both stay null
     * until initialize and are set back to null by terminate.
     */
    private IDeviceObject m_device;
	private IETDevice m_etDevice;
	/**
	 * One instance serves all nine device properties, so terminate can remove exactly the object
	 * that initialize added.
	 */
	private ChangeListener<Object> m_changeListener = new MyChangeListener();
	
	private SwingTaskDisplay m_display;


    /**
     * Last state passed to setStatus; the status label's double-click handler reads it to ignore
     * clicks while the connection is being checked.
     */
    private ModelState m_modelState;

	/**
	 * Instantiates a new statusbar
	 */
    public ETStatusBar( )
    {
    	// Layout
    	SpringLayout l_deviceStatusLayout = new SpringLayout();
    	// appendDeviceStatusControl and removeDeviceStatusControl cast this panel's layout to
    	// SpringLayout, so it must keep this layout.
    	m_deviceStatusPanel = new JPanel(l_deviceStatusLayout);
    	m_deviceStatusPanel.setOpaque(false);
    	// Right alignment with a 10 pixel horizontal gap and no vertical gap between the progress
    	// controls.
    	m_progressbarPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
    	m_progressbarPanel.setOpaque(false);
        
        this.setLayout(new java.awt.BorderLayout());
        this.setBorder(null);
        this.setOpaque(false);
        
        this.add(m_deviceStatusPanel, BorderLayout.CENTER);
        this.add(m_progressbarPanel, BorderLayout.EAST);
        
        // Icons        
        ImageIcon l_toolSquareIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.bluesquare"));
        ImageIcon l_userIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.user"));
        ImageIcon l_parameterIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.parameter"));
       
       	m_onlineIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.online"));    	
    	m_offlineIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.offline"));
    	m_checkingIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.checking"));
    	m_synchronizedIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.synchronized"));
    	m_notsynchronizedIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.notsynchronized"));
    	m_immediatelyIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.immediately"));
    	m_onDemandIcon = new ImageIcon(RES.getImage("devicewindow.statusbar.ondemand"));
        
        // User level
        this.	m_userLevel = new JLabel();
        this.m_userLevel.setForeground(Color.WHITE);
        this.m_userLevel.setName("StatusBar.UserLevel");
        this.m_userLevel.setIcon(l_userIcon);
        this.m_userLevel.addMouseListener(new DoubleClickMouseAdapter()
        {
			protected void onDoubleClick( )
			{
				// Each double-click handler calls its action with a null event.
				new LogInDeviceAction().actionPerformed(null);
			}
        });        		
        // The order of these appends fixes the left-to-right order: user level, device name,
        // connection, status, sync state, download mode, then any extender control.
        appendDeviceStatusControl( this.m_userLevel);

        //device name
     	this.m_deviceName = new JLabel();
     	this.m_deviceName.setForeground(Color.WHITE);
     	this.m_deviceName.setName("StatusBar.DeviceName");
     	this.m_deviceName.setIcon(DEVICE_ICON);
     	this.m_deviceName.addMouseListener(new DoubleClickMouseAdapter()
		{
			protected void onDoubleClick( )
			{
				new CommSettingsAction().actionPerformed(null);
			}
		});

     	appendDeviceStatusControl(m_deviceName);
     	
        // connection parameters
        this.m_connParameter = new JLabel();
        this.m_connParameter.setForeground( Color.WHITE );
        this.m_connParameter.setName("StatusBar.ConnectionParameter");
        this.m_connParameter.setIcon( l_parameterIcon );
        
        appendDeviceStatusControl( this.m_connParameter);
                      
        //device status
        this.m_status = new JLabel();
        this.m_status.setForeground(Color.WHITE);
        this.m_status.setName("StatusBar.DeviceStatus");
        this.m_status.setIcon(m_offlineIcon);
        this.m_status.addMouseListener(new DoubleClickMouseAdapter()
        {
            protected void onDoubleClick( )
            {
				// Uses the cached m_modelState rather than asking the device, so clicks are
				// ignored while the shown state is CHECK_CONNECTION.
				if(m_modelState == ModelState.CHECK_CONNECTION)
				{
					return;
				}

                // ONLINE leads to going offline and COMMUNICATION_SET to going online; any other
                // state, for example GOING_ONLINE, makes the double-click do nothing.
                if (m_etDevice.getModelState() == ModelState.ONLINE)
                {
                    DeviceGoOfflineAction l_action =
                    		(DeviceGoOfflineAction) Resources.getBean("DeviceGoOfflineAction");
                    l_action.actionPerformed(null);
                }
                else if (m_etDevice.getModelState() == ModelState.COMMUNICATION_SET)
                {
                    DeviceGoOnlineAction l_action =
                    		(DeviceGoOnlineAction) Resources.getBean("DeviceGoOnlineAction");
                    l_action.actionPerformed(null);
                }
            }
        });
        appendDeviceStatusControl( this.m_status);
        
        // sync status
        this.m_syncStatus = new JLabel();
        this.m_syncStatus.setForeground(Color.WHITE);
        this.m_syncStatus.setName("StatusBar.SyncStatus");
        this.m_syncStatus.setIcon(m_notsynchronizedIcon);
        this.m_syncStatus.addMouseListener(new DoubleClickMouseAdapter(  )
        {
            protected void onDoubleClick( )
            {
                // Parameters are uploaded only while the device is online; offline, the
                // double-click does nothing.
                if (m_device.isOnline())
                {
                    INamedValues l_args = new NamedValues();
                    UploadParametersAction l_action = new UploadParametersAction();
                    l_action.setArguments(l_args);
                    l_action.actionPerformed(null);
                }
            }
        });
        appendDeviceStatusControl( this.m_syncStatus);
        
        //download mode
        this.m_downloadMode = new JLabel();
     	this.m_downloadMode.setForeground(Color.WHITE);
     	this.m_downloadMode.setForeground(Color.WHITE);
     	this.m_downloadMode.setName("StatusBar.DownloadMode");
     	this.m_downloadMode.setIcon(m_immediatelyIcon);
     	this.m_downloadMode.addMouseListener(new DoubleClickMouseAdapter(  )
        {		
     		@Override
			protected void onDoubleClick( )
			{
				// Toggles the mode: ON_DEMAND becomes IMMEDIATE, and any other mode becomes
				// ON_DEMAND.
				DownloadMode l_new = (m_device.getDownloadMode().equals(DownloadMode.ON_DEMAND)? DownloadMode.IMMEDIATE : DownloadMode.ON_DEMAND);
				boolean l_bSetDownloadMode = true;
				// Switching to IMMEDIATE while online first runs the DownloadModifiedAction, and a
				// false result keeps the old mode. Switching to ON_DEMAND, or switching while
				// offline, applies the new mode at once.
				if ( l_new.equals(DownloadMode.IMMEDIATE) && m_device.isOnline() )
				{
					IToolAction l_action = (IToolAction)FrontendResources.getBean("DownloadModifiedAction");
  					l_bSetDownloadMode = l_action.execute();	
				}
				if ( l_bSetDownloadMode )
				{
					m_device.setDownloadMode(l_new);
				}
			}
		});
        appendDeviceStatusControl(m_downloadMode);
        
          
        // create sub layout for progress controls
        this.m_progressLabel = new JLabel();
        this.m_progressLabel.setForeground(Color.WHITE);
        this.m_progressLabel.setName("StatusBar.ProgressText");
        this.m_progressLabel.setIcon(l_toolSquareIcon);    
        this.m_progressbarPanel.add(this.m_progressLabel);
        
        this.m_progressBar = new JProgressBar(PROGRESSBAR_MIN_VAL, PROGRESSBAR_MAX_VAL);
        m_progressBar.setName("StatusBar.ProgressBar");
        m_progressBar.setPreferredSize(new Dimension(250, 12));
        this.m_progressbarPanel.add(this.m_progressBar);
        
        this.m_csLoadMeter = new CSLoadMeter();
        m_csLoadMeter.setName("StatusBar.LoadMeter");
        this.m_progressbarPanel.add(this.m_csLoadMeter);
                
        // reset fills the labels with their empty state before the preferred size is computed
        // below.
        reset();
        setProgressVisible(false);
        
        // Statusbar max. Size = min. Size = preferred Size
        setPreferredSize(getPreferredSize());
        setMinimumSize(new Dimension(0/* x axis not relevant */, getPreferredSize().height));
        setMaximumSize(new Dimension(Integer.MAX_VALUE /* width irrelevant*/, getPreferredSize().height));
    }
    
	/**
	 * Binds the bar to a device; the device must be a CoreDeviceWrapper, because its delegate
	 * supplies the observable properties.
	 */
	public void initialize(IDeviceObject device) 
	{
		m_device = device;
		m_etDevice = ((CoreDeviceWrapper)device).getDelegate();
		
		// Fills the labels once at once, since the listeners below only react to later changes.
		updateDeviceInfo(m_device);
		
		// Starts the background thread that polls the controller load.
		m_csLoadMeter.initialize();
		// Any change to these properties triggers a full refresh through MyChangeListener.
		m_etDevice.typeProperty().addListener(m_changeListener);
		m_etDevice.locationNameProperty().addListener(m_changeListener);
		m_etDevice.serialNumberProperty().addListener(m_changeListener);
		m_etDevice.settingsProperty().addListener(m_changeListener);
		m_etDevice.downloadModeProperty().addListener(m_changeListener);
		m_etDevice.userLevelProperty().addListener(m_changeListener);
		m_etDevice.modelStateProperty().addListener(m_changeListener);
		m_etDevice.commStateProperty().addListener(m_changeListener);
		m_etDevice.synchronProperty().addListener(m_changeListener);
		
		final SwingTaskDisplay l_display = new SwingTaskDisplay();
		// Stored right away, so terminate finds the display even if the registration queued below
		// has not run yet.
		m_display = l_display;
		// The display is created first and handed to the runnable. Registration with the task registry
		// must run on the JavaFX thread.
		Platform.runLater(new Runnable()
		{
			public void run()
			{
				TaskDisplayRegistry l_res = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
				l_res.register(l_display);
			}
		});
	}

	/**
	 * Reverses initialize; it dereferences m_etDevice, so initialize must have run first.
	 */
	public void terminate()
	{
		// The local copy lets the queued runnable unregister exactly this display. The identity
		// check then clears m_display only if a later initialize has not already replaced it.
		final SwingTaskDisplay l_display = m_display;
		Platform.runLater(new Runnable()
		{
			public void run()
			{
				AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class).unregister(l_display);
				if (m_display == l_display)
				{
					m_display = null;
				}
			}
		});
		
		// Removal needs the same listener instance that initialize added.
		m_etDevice.typeProperty().removeListener(m_changeListener);
		m_etDevice.locationNameProperty().removeListener(m_changeListener);
		m_etDevice.serialNumberProperty().removeListener(m_changeListener);
		m_etDevice.settingsProperty().removeListener(m_changeListener);
		m_etDevice.downloadModeProperty().removeListener(m_changeListener);
		m_etDevice.userLevelProperty().removeListener(m_changeListener);
		m_etDevice.modelStateProperty().removeListener(m_changeListener);
		m_etDevice.commStateProperty().removeListener(m_changeListener);
		m_etDevice.synchronProperty().removeListener(m_changeListener);
		
		// Waits for the load meter thread to finish before the device fields are cleared.
		m_csLoadMeter.terminate();
		m_etDevice = null;
		m_device = null;
	}

	protected void setUserLevel(UserLevel userLevel, IDeviceObject device)
    {
	    // The device may be null here, because reset passes null.
	    m_userLevel.setText( UserLevelLocalizer.userLevelToString( userLevel, device ));
    }

	/**
	 * Caches the state for the double-click handler and hides the label when the text is null or
	 * empty. The icon follows the state: GOING_ONLINE and ONLINE show the online icon,
	 * CHECK_CONNECTION shows the checking icon, and every other state shows the offline icon.
	 */
	private void setStatus( ModelState modelState, String status )
	{
    	m_modelState = modelState;
		this.m_status.setText(status);
		this.m_status.setVisible(status != null && !status.equals(""));
		switch (modelState)
		{
			case GOING_ONLINE:
			case ONLINE:
        		m_status.setIcon(m_onlineIcon);
        		break;
			case CHECK_CONNECTION:
				m_status.setIcon(m_checkingIcon);
				break;
			default:
				m_status.setIcon(m_offlineIcon);
				break;
		}
	}
	
    /**
     * Two-argument form that only writes the label; the one-argument overload further down picks
     * the resource text for it.
     */
    private void setSyncStatus(boolean bSync, String status)
	{
		this.m_syncStatus.setText(status);
		this.m_syncStatus.setVisible(status != null && !status.equals(""));	
		this.m_syncStatus.setIcon(bSync ? m_synchronizedIcon : m_notsynchronizedIcon);
	}

	private void setConnParameter( String commInfo )
    {
        this.m_connParameter.setText(commInfo);	
        this.m_connParameter.setVisible(commInfo != null && !commInfo.equals(""));
    }

	/**
	 * Appends the serial number when m_etDevice has a non-empty one. For example, name "Scanner"
	 * with serial "123" gives "Scanner S/N: 123".
	 */
	private void setDeviceName(String deviceName)
    {
		if ((m_etDevice != null) && (m_etDevice.getSerialNumber() != null) && (m_etDevice.getSerialNumber().length() > 0))
		{
			deviceName += " S/N: " + m_etDevice.getSerialNumber();
		}
	    this.m_deviceName.setText( deviceName);
		this.m_deviceName.setVisible(deviceName != null && !deviceName.equals(""));
    }

	private void setDownloadMode(boolean bOnDemand, String mode)
	{
		m_downloadMode.setText(mode);
		m_downloadMode.setVisible(mode != null && !mode.equals(""));
		m_downloadMode.setIcon(bOnDemand ? m_onDemandIcon : m_immediatelyIcon);
	}

	/**
	 * Swaps the extender component only when the new component is a different instance; a null
	 * control removes the current one. The bar is repainted either way.
	 */
	private void setDeviceControl( DAControl control)
    {				
		JComponent l_newControl = (control != null) ? control.getComponent() : null;
		if ( m_deviceControl != l_newControl )
		{
			if ( m_deviceControl != null )
			{
				removeDeviceStatusControl(m_deviceControl);
			}
			m_deviceControl = l_newControl;
			if ( m_deviceControl != null )
			{
				appendDeviceStatusControl(m_deviceControl);
			}
		}
        repaint();
    }

	/**
	 * Remove device status control.
	 *
	 * @param control the control
	 */
	private void removeDeviceStatusControl( Component control)
	{
		// The component's SpringLayout constraints are dropped before it leaves the panel.
		SpringLayout l_layout = (SpringLayout)m_deviceStatusPanel.getLayout();
		l_layout.removeLayoutComponent(control); 
		m_deviceStatusPanel.remove(control);
	}

	/**
	 * Append device status control.
	 *
	 * @param comp the comp
	 */
	private void appendDeviceStatusControl(Component comp)
	{
		Component l_prevComp =  (m_deviceStatusPanel.getComponentCount() > 0 ) ? m_deviceStatusPanel.getComponent(m_deviceStatusPanel.getComponentCount()-1) : null;
		SpringLayout l_layout = (SpringLayout)m_deviceStatusPanel.getLayout();
		if(l_prevComp != null)
		{
		  	l_layout.putConstraint(SpringLayout.WEST, comp, 10, SpringLayout.EAST, l_prevComp);
		}
		else
		{
			l_layout.putConstraint(SpringLayout.WEST, comp, 10, SpringLayout.WEST, m_deviceStatusPanel);
		}
	  	l_layout.putConstraint(SpringLayout.NORTH, comp, 2, SpringLayout.NORTH, m_deviceStatusPanel);
	  	l_layout.putConstraint(SpringLayout.SOUTH, m_deviceStatusPanel, 0, SpringLayout.SOUTH, comp);	
	  	m_deviceStatusPanel.add(comp);	
	}

	/**
	 * Sets the progress visible.
	 *
	 * @param visible the new progress visible
	 */
	public void setProgressVisible( final boolean visible)
    {
    	// Both components are changed inside the runnable handed to
    	// SwingUtil.invokeThreadSafeDontWait; the final parameter lets the runnable capture the
    	// value.
    	SwingUtil.invokeThreadSafeDontWait(new Runnable()
    	{
    		public void run()
    		{
    	        m_progressBar.setVisible(visible);
    	        m_progressLabel.setVisible(visible);
    		}
    	});
    }
    
    /**
     * Sets the progress percentage and auto shows/hide the statusbars progressbar
     *
     * @param progressPercentage the progress percentage. A value of '-1' means: Progress unknown. Statusbar then show only a indeterminate progress animation.
     */
    public void setProgressPercentage( int progressPercentage)
    {   	
    	// 100 or more hides the bar, a negative value starts the indeterminate animation, and any
    	// other value is shown as is. For example, 42 fills the bar to 42 of 100, while 100 hides
    	// it.
    	if(progressPercentage >= 100)
    	{
    		setProgressVisible(false);
    	}
    	else if (progressPercentage < 0)
    	{
    		setProgressVisible(true);
    		m_progressBar.setIndeterminate(true);
    	}
    	else
    	{
    		setProgressVisible(true);
    		m_progressBar.setIndeterminate(false);
    		m_progressBar.setValue(progressPercentage);
    	}
    }
    
    public void setProgressText( String labelText)
    {
        m_progressLabel.setText(labelText);
    }

    /**
     * A null event, or an event without a device, clears the bar; otherwise the bar is refreshed
     * from the event's device.
     */
    public void activeViewChanged(ActiveViewEvent activeViewEvent)
    {
    		if(activeViewEvent != null)
    		{
    			IDeviceObject l_newDevice = activeViewEvent.getDevice();

    			if(l_newDevice != null) 
    			{
    			    updateDeviceInfo(l_newDevice);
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

	protected void updateDeviceInfo(IDeviceObject device)
	{
		// A null device, or a wrapper without a delegate, clears the bar instead of being shown.
		if(device == null || ((CoreDeviceWrapper)device).getDelegate() == null)
		{
		    reset();
		    return;
		}
		    
		setUserLevel(device.getAuthenticator().getCurrentUserLevel(), device);
		
		//device name
		String l_nameAndLabel = DeviceUtils.getNameAndLabel(device);
		setDeviceName(l_nameAndLabel);

		//device status
		updateDeviceStatus();

		//device parameters
		setSyncStatus(device.isInSync());

		//download mode
		DownloadMode dlMode = device.getDownloadMode();
		setDownloadMode(dlMode);

		//current device control
		setDeviceControl(createDeviceControl(device));

		// show exclusive access state
		updateExclusiveAccessFlag(m_etDevice.isExclusiveAccess());
	}
	

    /**
     * Returns null when the device has no "StatusBar" extender or the extender gives no
     * ControlInfo. Otherwise it builds a context from this bar and the device, wraps it with a
     * configuration for the control info, creates the control with the device's class loader and
     * initializes it with that context before returning it.
     */
    private DAControl createDeviceControl(IDeviceObject device)
    {
        IStatusBarExtender l_statusBarExtender =
                (IStatusBarExtender)device.getExtender("StatusBar");
        DAControl l_daControl = null;
        if (l_statusBarExtender != null)
        {
            ControlInfo l_info = l_statusBarExtender.getControlInfo(); 
            if (l_info != null)
            {
                InternalCommonContext l_commonContext = new InternalCommonContext(this, device, null, null);
                IDADevice l_device = l_commonContext.getDevice();
                InternalControlConfiguration l_configuration =
                        new InternalControlConfiguration(l_info, l_device);
                IDAControlContext l_controlContext = new DAControlContextAdapter(l_commonContext, l_configuration);
                
                l_daControl =
                        DAControlFactory.createDAControl(l_info, device.getClassLoader());
                l_daControl.initialize(l_controlContext);
            }
        }
        return l_daControl;
    }
	
	/**
	 * A null or empty connection id shows the offline text and hides the connection label,
	 * whatever the model state. Otherwise the id is shown and the state picks the text:
	 * GOING_ONLINE or ONLINE give online, CHECK_CONNECTION gives checking, and every other state,
	 * for example COMMUNICATION_SET, gives mapped.
	 */
	private void updateDeviceStatus()
	{	
		String l_statusResource;
		ModelState l_modelState = m_etDevice.getModelState();
		
		String l_displayInfo = null;
		if ( ( m_etDevice.getConnectionId() == null ) || ( m_etDevice.getConnectionId().isEmpty() ) )
		{
			l_statusResource = "TOOL_STATUS_DEVICE_OFFLINE";
			setConnParameter("");
		}
		else
		{
			//build connection parameter display info string
			l_displayInfo = m_etDevice.getConnectionId();
			setConnParameter(l_displayInfo);
			switch (l_modelState)
		{
			case GOING_ONLINE:
			case ONLINE:
				l_statusResource = "TOOL_STATUS_DEVICE_ONLINE";
			break;
			case CHECK_CONNECTION:
				l_statusResource = "TOOL_STATUS_DEVICE_CHECKING";
			break;
			default:
				l_statusResource = "TOOL_STATUS_DEVICE_MAPPED";
			break;
		}
		}
		// The icon is still chosen from the model state, so it can differ from the offline text
		// shown when there is no connection id.
		setStatus(l_modelState, Resources.getText(l_statusResource));
	}

	/**
	 * Maps the device's sync flag to the synchronized or not-synchronized text and icon.
	 */
	private void setSyncStatus(boolean inSync)
	{
		boolean l_bSync = false;
		String l_syncResource;
		if (inSync)
		{
			l_bSync = true;
			l_syncResource = "TOOL_STATUS_DEVICE_SYNCHRON";
		}
		else
		{
			l_syncResource = "TOOL_STATUS_DEVICE_NOT_SYNCHRON";
		}
        setSyncStatus(l_bSync, Resources.getText(l_syncResource));
	}

	/**
	 * IMMEDIATE and ON_DEMAND get their texts. A null or any other mode leaves the text null,
	 * which hides the label; only ON_DEMAND sets the on-demand icon.
	 */
	private void setDownloadMode(DownloadMode dlMode)
	{
		String l_downloadMsg = null;
		boolean l_bOnDemand = false;
		if ( dlMode != null )
		{
			if ( dlMode.equals(DownloadMode.IMMEDIATE) )
			{
				l_downloadMsg = Resources.getText("TOOL_DEVICEPROPERTIES_DIALOG_RADIO_IMMEDIATE");
			}
			else if ( dlMode.equals(DownloadMode.ON_DEMAND) )
			{
				l_downloadMsg = Resources.getText("TOOL_DEVICEPROPERTIES_DIALOG_RADIO_ONDEMAND");
				l_bOnDemand = true;
			}
		}
		setDownloadMode(l_bOnDemand, l_downloadMsg);
	}

	/**
	 * Returns the bar to its no-device look. The status becomes CONFIGURED, the labels with empty
	 * text are hidden, the extender control is removed and the progress controls are hidden. The
	 * user level label keeps the text for the default level.
	 */
	private void reset()
	{
		setUserLevel( UserLevel.DEFAULT, null );		
		setStatus(ModelState.CONFIGURED, "");
		setSyncStatus(false, "");
		setDeviceName("");
		setConnParameter("");
		setDownloadMode(false, "");
		setDeviceControl( null );
		setProgressVisible(false);
	}
	
	// Implementation of the interface IProgressListener ---------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void progress(String text)
	{
		// Any progress text also makes the progress controls visible.
		setProgressVisible(true);
		setProgressText(text);	
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void progress(int percentage)
	{
		// Uses the same rules as setProgressPercentage: 100 or more hides the bar, and a negative
		// value makes it indeterminate.
		setProgressPercentage(percentage);
    }

	private void updateExclusiveAccessFlag(boolean hasExclusiveAccess)
	{
		m_deviceName.setIcon( hasExclusiveAccess ? DEVICE_ICON_LOCKED : DEVICE_ICON);  
	}

	/**
	 * Independent loadmeter thread piece,
	 * is responsible to show to show current
	 * controller load. Controller load will only 
	 * showed when a Device is selected and online.
	 *
	 */
	static class CSLoadMeter extends JLabel
	{
		/**
		 * Runs under the thread name "Statusbar-LoadMeter"; terminate stops it and waits for it.
		 */
		final class UpdateThread extends InterruptibleThread
		{
			UpdateThread()
			{
				super("Statusbar-LoadMeter");
			}

			@Override
			protected void doSomething() throws InterruptedException
			{
				// Sleeps before each poll, and an interrupt during the sleep propagates out as
				// InterruptedException.
				Thread.sleep(LOADMETER_INTERVAL);
				// Takes the application's active device, which need not be the device the outer
				// status bar was initialized with.
				IDeviceObject l_device = m_appStateInfo.getActiveDevice();
				Icon l_icon;
				if(l_device != null && l_device.isOnline())
				{
					int l_csLoad;
					// read out cs load
					l_csLoad = l_device.getCSLoad();
							
					// Maps the load to a level: 0 none, 1 to 29 low, 30 to 59 medium, 60 to 89
					// high, 90 and above full. For example, 45 gives MEDIUM_ICON, and a negative
					// value falls into LOW_ICON because it is below 30.
					if(l_csLoad == 0)
					{
						l_icon = NONE_ICON;
					}
					else if(l_csLoad < 30)
					{
						l_icon = LOW_ICON;
					}
					else if(l_csLoad < 60)
					{
						l_icon = MEDIUM_ICON;
					}
					else if(l_csLoad < 90)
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
					l_icon = null;
				}
				// Icons are compared by identity, so only a real change is posted to the Swing
				// thread. m_currentIcon is written only from this update thread.
				if(m_currentIcon != l_icon)
				{
					final Icon l_finalIcon = l_icon;
					m_currentIcon = l_icon;
					// The icon is set on the AWT event dispatch thread rather than on the polling
					// thread.
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							setIcon(l_finalIcon);
						}
					});
				}
			}
		}

		protected static final Logger LOG = Logger.getLogger(CSLoadMeter.class
				.getName());

		protected static final Icon NONE_ICON = FrontendResources
				.getIcon("CSMETER_NONE");
		protected static final Icon LOW_ICON = FrontendResources
				.getIcon("CSMETER_LOW");
		protected static final Icon MEDIUM_ICON = FrontendResources
				.getIcon("CSMETER_MEDIUM");
		protected static final Icon HIGH_ICON = FrontendResources
				.getIcon("CSMETER_HIGH");
		protected static final Icon FULL_ICON = FrontendResources
				.getIcon("CSMETER_FULL");
		/**
		 * Taken from the view controller's app state manager in initialize and cleared in
		 * terminate.
		 */
		IAppStateInfo m_appStateInfo;
		private Icon m_currentIcon;
		
		private UpdateThread m_updateThread;

		
		public void initialize()
		{
			// m_appStateInfo is set before the thread starts, because the first poll reads it.
			m_appStateInfo = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getAppStateManager();
			m_updateThread = new UpdateThread();
			m_updateThread.start();
		}
		
		public void terminate()
		{
		    // An interrupt while waiting for the thread is caught and ignored, and the fields are
		    // cleared anyway.
		    m_updateThread.terminate();
		    try
		    {
		        m_updateThread.join();
		    }
		    catch(InterruptedException ex)
		    {
		    }
		    m_updateThread = null;
		    m_appStateInfo = null;
		}
	}
	
	/**
	 * Calls onDoubleClick for left clicks with a click count above one. A triple click therefore
	 * calls it twice, once at count 2 and once at count 3.
	 */
	protected abstract class DoubleClickMouseAdapter extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			if(SwingUtilities.isLeftMouseButton(e))
			{
				if(e.getClickCount() > 1)
					onDoubleClick();
			}
		}

		protected abstract void onDoubleClick();
	}

	/**
	 * Ignores which property changed and what its values were; every change rebuilds the whole
	 * bar.
	 */
	private class MyChangeListener implements ChangeListener<Object>
	{
		@Override
		public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue)
		{
			// The refresh is handed to SwingUtil.invokeThreadSafeDontWait instead of running on
			// the thread that fired the change.
			SwingUtil.invokeThreadSafeDontWait(new Runnable()
			{
				public void run()
				{
					// m_device is read when the runnable runs, so a refresh queued before
					// terminate sees null and clears the bar.
					updateDeviceInfo(m_device);
				}
			});
		}
	}
	
	/**
	 * JavaFX task display that feeds this bar. Title changes set the progress text, progress
	 * changes set the percentage, and the submitted flag sets visibility. The message, cancelled,
	 * cancelable and visible properties are only held.
	 */
	private class SwingTaskDisplay implements ITaskDisplay
	{
		private final StringProperty m_title = new SimpleStringProperty(null);
		private final StringProperty m_message = new SimpleStringProperty(null);
		private final DoubleProperty m_progress = new SimpleDoubleProperty(0);
		private final BooleanProperty m_glassPane = new SimpleBooleanProperty(false);
		private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);
		private final BooleanProperty m_cancelable = new SimpleBooleanProperty(false);
		private final BooleanProperty m_visible = new SimpleBooleanProperty(false);
		
		SwingTaskDisplay()
		{
			m_title.addListener(new ChangeListener<String>()
			{
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
				{
					setProgressText(newValue);
				}
			});
			m_progress.addListener(new ChangeListener<Number>()
			{
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
				{
					// Task progress runs from 0 to 1 and is scaled to a percentage and truncated.
					// For example, 0.456 gives 45, 1.0 gives 100 and hides the bar, and the
					// indeterminate value -1 gives -100, which starts the indeterminate animation.
					double l_percent = (newValue.doubleValue()) * 100;
					setProgressPercentage((int)l_percent);
				}
			});
			m_glassPane.addListener(new ChangeListener<Boolean>()
			{
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
				{
					// Unboxes the new flag to show or hide the progress controls.
					setProgressVisible(newValue);
				}
			});
		}
		
		@Override
		public StringProperty titleProperty()
		{
			return m_title;
		}

		@Override
		public StringProperty messageProperty()
		{
			return m_message;
		}

		@Override
		public DoubleProperty progressProperty()
		{
			return m_progress;
		}

		@Override
		public BooleanProperty submittedProperty()
		{
			// Backed by m_glassPane, whose changes drive the progress visibility.
			return m_glassPane;
		}

		@Override
		public BooleanProperty cancelledProperty()
		{
			return m_cancelled;
		}

		@Override
		public BooleanProperty cancelableProperty()
		{
			return m_cancelable;
		}

		@Override
		public BooleanProperty visibleProperty()
		{
			return m_visible;
		}

		@Override
		public boolean acceptTask(LocalTask<?> task)
		{
			// Accepts only DeviceTasks whose device is the same instance as m_etDevice; every
			// other task is rejected.
			if(task instanceof DeviceTask)
			{
				if(((DeviceTask)task).getDevice() == m_etDevice)
				{
					return true;
				}
			}
			return false;
		}
	}
       
}
