/*
 * Loads the hook action classes named in a device's hook info map through the device class loader,
 * and runs them at device lifecycle points. initialize creates the long-lived update
 * configuration, save permanent and device added actions, then starts the background activity;
 * terminate stops and drops them again. The device removed and download begin/finish hooks instead
 * get a fresh instance on each call, which executeHook loads, initializes, runs and terminates.
 * Every action that is initialized gets its context from the injected factory first. A hook class
 * that cannot be loaded, instantiated or cast is ignored, and its field stays null.
 */
package de.galrivio.sopas.etlogic.hooks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DASavePermanentAction;
import de.galrivio.sopas.control.api.DAUpdateConfigurationAction;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;
import de.galrivio.sopas.framework.sudd.vid.hooks.SavePermanentHookInfo;
import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

public class HookFunctions implements IHookFunctions {

  private static final Logger LOG = Logger.getLogger( HookFunctions.class.getName() );

  /**
   * Key shared by initialize and getSavePermanentHookInfo, so both read the same map entry.
   */
  private static final String HOOK_SAVE_PERMANENT = "SavePermanent";

  private final IETDevice m_device;
  private final Map<String, HookInfo> m_hookInfos;
  private final ClassLoader m_classLoader;
  private final IHookContextFactory m_contextFactory;

  /**
   * Non-null only while a background activity is started. onStartBackgroundActivity refuses to
   * start a second one, and onStopBackgroundActivity clears it.
   */
  private DAAction m_backgroundActivity = null;
  private DAUpdateConfigurationAction m_updateConfigurationAction = null;
  private DASavePermanentAction m_savePermanentAction = null;
  private DAAction m_deviceAddedAction = null;
  /**
   * True only after onDeviceAdded has called initialize on the action. terminate calls the
   * action's terminate only when this is set, so an action that was loaded but never run is not
   * terminated.
   */
  private boolean m_deviceAddedActionInitialized;

  public HookFunctions( IETDevice device ) {
    // A device without VID info passes a null map, which the other constructor replaces with an
    // empty one.
    this( device,
        device.getUI().getVidInfo() != null ? device.getUI().getVidInfo().getHookInfos() : null,
        device.getCoreDevice().getDeviceClassLoader(),
        AppContext.<IHookContextFactory>getBean( "HookContextFactory", IHookContextFactory.class ) );
  }

  HookFunctions( IETDevice device, Map<String, HookInfo> hookInfos, ClassLoader classLoader, IHookContextFactory contextFactory ) {
    m_device = device;
    // With an empty map every lookup returns null, so each hook is treated as absent instead of
    // throwing.
    m_hookInfos = hookInfos != null ? hookInfos : new HashMap<String, HookInfo>();
    m_classLoader = classLoader;
    m_contextFactory = contextFactory;
  }

  /**
   * Must run before onDeviceAdded, the update configuration methods and getSavePermanentHook; they
   * see null actions until then.
   */
  public void initialize() {
    //create the update configuration action if necessary
    final HookInfo l_ucHookInfo = m_hookInfos.get( "OnUpdateConfiguration" );
    if ( l_ucHookInfo != null ) {
      try {
        // A class that is a DAAction but not a DAUpdateConfigurationAction throws
        // ClassCastException here, which the catch below turns into a null action.
        m_updateConfigurationAction = (DAUpdateConfigurationAction) loadClazz( l_ucHookInfo );
        m_updateConfigurationAction.initialize( m_contextFactory.createHookContext( m_device, l_ucHookInfo ) );
      } catch ( ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e ) {
        //no log message necessary
        m_updateConfigurationAction = null;
      }
    }

    //create the save permanent action if necessary
    final HookInfo l_spHookInfo = m_hookInfos.get( HOOK_SAVE_PERMANENT );
    if ( l_spHookInfo != null ) {
      try {
        // This action is only instantiated and exposed through getSavePermanentHook; no context is
        // given to it in this class.
        m_savePermanentAction = (DASavePermanentAction) loadClazz( l_spHookInfo );
      } catch ( ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e ) {
        //no log message necessary
        m_savePermanentAction = null;
      }
    }

    //create the device added action if necessary
    final HookInfo l_daHookInfo = m_hookInfos.get( "DeviceAdded" );
    if ( l_daHookInfo != null ) {
      try {
        // Loaded now but initialized lazily on the first onDeviceAdded call.
        m_deviceAddedAction = loadClazz( l_daHookInfo );
      } catch ( ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e ) {
        //no log message necessary
        m_deviceAddedAction = null;
      }
    }

    // Started last, after the cached actions are set up.
    onStartBackgroundActivity();
  }

  public void terminate() {
    // Stops the background activity before the other actions are released.
    onStopBackgroundActivity();
    if ( m_updateConfigurationAction != null ) {
      m_updateConfigurationAction.terminate();
      m_updateConfigurationAction = null;
    }

    m_savePermanentAction = null;
    if ( m_deviceAddedAction != null ) {
      if ( m_deviceAddedActionInitialized ) {

        // A failing terminate is logged so that the flag and field below are still reset.
        try {
          m_deviceAddedAction.terminate();
        } catch ( Throwable t ) {
          LOG.log( Level.SEVERE, new StringBuilder( "Error while terminating the hook " ).append( m_deviceAddedAction.getClass().getName() ).append( ": " ).append( t.getMessage() ).toString() );
        }
        m_deviceAddedActionInitialized = false;
      }
      m_deviceAddedAction = null;

    }
  }

  @Override
  public void onDeviceAdded() {
    if ( m_deviceAddedAction != null ) {
      if ( !m_deviceAddedActionInitialized ) {
        // Initialized once; later calls reuse the same instance and context.
        m_deviceAddedAction.initialize( m_contextFactory.createHookContext( m_device,
                                        m_hookInfos.get( "DeviceAdded" ) ) );
        m_deviceAddedActionInitialized = true;
      }

      try {
        LOG.fine( new StringBuilder( "Call DeviceAdded hook for device " ).append( m_device.getLabel() ).append( " in thread " ).append( Thread.currentThread().getName() ).toString() );
        // The running flag brackets the call, and the finally block clears it even when the action
        // throws.
        m_device.getCoreDevice().setDeviceAddedHookRunning( true );
        m_deviceAddedAction.actionPerformed( null );
      } catch ( Throwable t ) {
        LOG.log( Level.SEVERE, "Error while executing the DeviceAdded hook", t );
      } finally {
        m_device.getCoreDevice().setDeviceAddedHookRunning( false );
      }
    }
  }

  @Override
  public void onDeviceRemoved() {
    // Looked up on each call; without an entry the method only logs and returns.
    final HookInfo l_hookInfo = m_hookInfos.get( "DeviceRemoved" );
    if ( l_hookInfo == null ) {
      LOG.fine( new StringBuilder( "No DeviceRemoved hook available for the device " ).append( m_device.getLabel() ).toString() );
      return;
    }
    LOG.fine( new StringBuilder( "Call DeviceRemoved hook for device " ).append( m_device.getLabel() ).append( " in thread " ).append( Thread.currentThread().getName() ).toString() );
    executeHook( l_hookInfo );
  }

  @Override
  public void onBeginDownloadAll() {
    final HookInfo l_hookInfo = m_hookInfos.get( "BeginDownloadAll" );
    if ( l_hookInfo == null ) {
      LOG.fine( new StringBuilder( "No BeginDownloadAll hook available for the device " ).append( m_device.getLabel() ).toString() );
      return;
    }
    LOG.fine( new StringBuilder( "Call BeginDownloadAll hook for device " ).append( m_device.getLabel() ).append( " in thread " ).append( Thread.currentThread().getName() ).toString() );
    executeHook( l_hookInfo );
  }

  @Override
  public void onFinishDownloadAll() {
    final HookInfo l_hookInfo = m_hookInfos.get( "FinishDownloadAll" );
    if ( l_hookInfo == null ) {
      LOG.fine( new StringBuilder( "No FinishDownloadAll hook available for the device " ).append( m_device.getLabel() ).toString() );
      return;
    }
    LOG.fine( new StringBuilder( "Call FinishDownloadAll hook for device " ).append( m_device.getLabel() ).append( " in thread " ).append( Thread.currentThread().getName() ).toString() );
    executeHook( l_hookInfo );
  }

  @Override
  public void onStartBackgroundActivity() {
    final HookInfo l_hookInfo = m_hookInfos.get( "BackgroundActivity" );
    if ( l_hookInfo == null ) {
      LOG.fine( new StringBuilder( "No BackgroundActivity hook available for the device " ).append( m_device.getLabel() ).toString() );
      return;
    }
    // A second start while one is running only logs a warning.
    if ( m_backgroundActivity != null ) {
      LOG.warning( "BackgroundActivity is already running!" );
      return;
    }
    LOG.fine( new StringBuilder( "Call start BackgroundActivity hook for device " ).append( m_device.getLabel() ).append( " from thread " ).append( Thread.currentThread().getName() ).toString() );
    try {
      // The field is set before initialize, so the catch below resets it if loading fails.
      m_backgroundActivity = loadClazz( l_hookInfo );
      m_backgroundActivity.initialize( m_contextFactory.createHookContext( m_device, l_hookInfo ) );

      //create and start thread for background activity
      new Thread( "BackgroundActivity - Worker" ) {

        @Override
        public void run() {
          LOG.fine( new StringBuilder( "Run background activity hook for device " ).append( m_device.getLabel() ).toString() );
          m_backgroundActivity.actionPerformed( null );
        }
      }.start();
    } catch ( ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e ) {
      LOG.log( Level.SEVERE, new StringBuilder( "Could not start the background activity for device " ).append( m_device.getLabel() ).toString(), e );
      m_backgroundActivity = null;
    }
  }

  @Override
  public void onStopBackgroundActivity() {
    final HookInfo l_hookInfo = m_hookInfos.get( "BackgroundActivity" );
    if ( l_hookInfo == null ) {
      LOG.fine( new StringBuilder( "No BackgroundActivity hook available for the device " ).append( m_device.getLabel() ).toString() );
      return;
    }
    // Nothing to stop if the start failed or never happened.
    if ( m_backgroundActivity == null ) {
      LOG.warning( "BackgroundActivity is not running" );
      return;
    }
    LOG.fine( new StringBuilder( "Call stop BackgroundActivity hook for device " ).append( m_device.getLabel() ).append( " from thread " ).append( Thread.currentThread().getName() ).toString() );
    try {
      // The finally block clears the field even if terminate throws, so a later start can load a
      // fresh instance.
      m_backgroundActivity.terminate();
    } finally {
      m_backgroundActivity = null;
    }
  }

  @Override
  public void onBeforeUpdateConfiguration() {
    // Without an open device window the hook is skipped entirely.
    if ( !m_device.isDeviceWindowOpen() ) {
      return;
    }
    if ( m_updateConfigurationAction != null ) {
      LOG.fine( new StringBuilder( "Call before update configuration hook for device " ).append( m_device.getLabel() ).append( " in thread " ).append( Thread.currentThread().getName() ).toString() );
      try {
        // invokeAndWait runs the hook on the device model executor and blocks until it finishes.
        // The inner catch logs and rethrows, so the outer catch sees the exception and logs its
        // message a second time.
        m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait( new Callable<Void>() {

          @Override
          public Void call() throws Exception {
            try {
              m_updateConfigurationAction.onBeforeUpdateConfiguration();
              return null;
            } catch (Exception e) {
              LOG.log( Level.SEVERE, new StringBuilder( "Exception while calling the before update configuration hook: " ).append( e.getMessage() ).toString() );
              throw e;
            }
          }
        } );
      } catch ( Exception e ) {
        //e is already logged
        LOG.log( Level.SEVERE, e.getMessage() );
      }
    }
  }

  @Override
  public void onAfterUpdateConfiguration() {
    if ( !m_device.isDeviceWindowOpen() ) {
      return;
    }
    if ( m_updateConfigurationAction != null ) {
      LOG.fine( new StringBuilder( "Call after update configuration hook for device " ).append( m_device.getLabel() ).append( " in thread " ).append( Thread.currentThread().getName() ).toString() );
      try {
        // Same pattern as onBeforeUpdateConfiguration, calling onAfterUpdateConfiguration on the
        // device model executor and blocking until it returns.
        m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait( new Callable<Void>() {

          @Override
          public Void call() throws Exception {
            try {
              m_updateConfigurationAction.onAfterUpdateConfiguration();
              return null;
            } catch (Exception e) {
              LOG.log( Level.SEVERE, new StringBuilder( "Exception while calling the after update configuration hook: " ).append( e.getMessage() ).toString() );
              throw e;
            }
          }
        } );
      } catch ( Exception e ) {
        //e is already logged
        LOG.log( Level.SEVERE, e.getMessage() );
      }
    }
  }

  @Override
  public Action getSavePermanentHook() {
    return m_savePermanentAction;
  }

  @Override
  public SavePermanentHookInfo getSavePermanentHookInfo() {
    // Null when the entry is absent; an entry stored under this key that is not a
    // SavePermanentHookInfo throws ClassCastException.
    return (SavePermanentHookInfo) m_hookInfos.get( HOOK_SAVE_PERMANENT );
  }

  /**
   * Each call uses a new instance. A throw from actionPerformed is logged and terminate still
   * runs. Load, instantiation and cast failures are dropped silently. Any other throw, from
   * initialize or terminate, is logged.
   */
  private void executeHook( HookInfo hookInfo ) {
    try {
      final DAAction l_daAction = loadClazz( hookInfo );
      l_daAction.initialize( m_contextFactory.createHookContext( m_device,
                             hookInfo ) );
      try {
        l_daAction.actionPerformed( null );
      } catch ( Throwable t ) {
        LOG.log( Level.SEVERE, new StringBuilder( "Error while executing the hook: " ).append( hookInfo.getClassName() ).toString(), t );
      }
      l_daAction.terminate();
    } catch ( ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e ) {
      //no log message necessary
    } catch ( Throwable t ) {
      LOG.log( Level.SEVERE, new StringBuilder( "Error while executing the hook: " ).append( hookInfo.getClassName() ).toString(), t );
    }
  }

  /**
   * Resolves the class name through the device class loader and checks it against DAAction.
   * Class.newInstance then calls the no-argument constructor, so each call returns a new instance.
   */
  private DAAction loadClazz( HookInfo hookInfo ) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ClassCastException {
    final Class<?> l_clazz = m_classLoader.loadClass( hookInfo.getClassName() );
    Assert.evalAssertion( DAAction.class.isAssignableFrom( l_clazz ), "The specified hook action is not an instance of DAAction!" );
    return (DAAction) l_clazz.newInstance();
  }
}
