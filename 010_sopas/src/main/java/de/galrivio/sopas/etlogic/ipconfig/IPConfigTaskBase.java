package de.galrivio.sopas.etlogic.ipconfig;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.view.ETDeviceException;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.ImportException;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * An abstract base implementation for the following ip config actions:
 * - set manual network configuration
 * - set dhcp configuration
 *
 *
 * @param <T> type to be returned after the task gets executed
 */
abstract class IPConfigTaskBase<T> extends GlobalTask<T>
{
   /** Resource driver. used to access resources like icons, texts, ... */
   protected static final ResourceDriver RES = ResourceDriver.getResourceDriver(IPConfigTaskBase.class);

   // Our private member. We create a single instance upon request and use the same for any further call.
   private FXMessageBoxHandler m_messageBoxHandler;

   // protected field
   protected boolean m_wasOnline;
   protected boolean m_wasAvailable;
   protected boolean m_wasReachable;

   IPConfigTaskBase(String title, IResultHandler<T> resultHandler)
   {
      super(title, false, resultHandler);
   }

   /**
    * Performs a timer based wait for the specified time while updating the progress monitor.
    *
    * @param duration the time to wait in milliseconds
    *
    * @throws InterruptedException if the tasks get interrupted during waiting (natural).
    */
   protected final void doWait( final int duration )
           throws InterruptedException
   {
      // Integer division truncates the seconds shown, so 2500 ms is displayed as 2.
      final int l_rebootWaitingTime = duration / 1000;
      updateMessage(RES.getMessage("ip.config.task.progress.waitForReboot", String.valueOf(l_rebootWaitingTime)));

      final long l_startTime = System.currentTimeMillis();

      // The timer only reports progress; the sleep below is what actually blocks. The first tick
      // comes after 1000 ms, then every 300 ms. The timer cancels itself once the elapsed time
      // reaches the duration.
      final Timer l_timer = new Timer();
      l_timer.schedule( new TimerTask()
      {
         @Override
         public void run()
         {
            final long l_current = System.currentTimeMillis() - l_startTime;
            if (l_current >= duration)
            {
               l_timer.cancel();
            }
            else
            {
               // The timer thread is not the FX thread, so progress updates are handed over with
               // runLater.
               Platform.runLater( () -> updateProgress( l_current, duration ) );
            }
         }
      }, 1000, 300 );

      Thread.sleep( duration );
   }

   @Override
   protected T doWork()
           throws Exception
   {
      // Returns null by default; subclasses supply the real work.
      return null;
   }

   /**
    * Gets the message box handler.
    *
    * The handler will be instantiated only on the first call of this method.
    *
    * @return the message box handler
    */
   protected final IMessageBoxHandler getMessageBoxHandler()
   {
      // Created lazily on first use and bound to this task's progress window. The check is not
      // synchronized.
      if (m_messageBoxHandler == null)
      {
         m_messageBoxHandler = new FXMessageBoxHandler( getProgressWindow() );
      }

      return m_messageBoxHandler;
   }

   /**
    * Takes a snapshot of availability, reachability and online state, so later decisions use the
    * state before the change.
    */
   protected final void collectStates( IETDevice device )
   {
      // reset all decisions based on outdated information
      m_wasAvailable = device.isAvailable();
      // A device without a scan result counts as unreachable.
      m_wasReachable = device.getScanResult() == null
              ? false
              : device.getScanResult().isConnectable();
      m_wasOnline = device.getCommState() == CommState.ONLINE;
   }

   protected void setNewConnectionSettings(IMessageBoxHandler questionHandler,
                                           IScanResult<? extends Settings, ? extends ScanSettings> scanResult,
                                           IETDevice device, boolean wasOnline)
           throws ETDeviceException, SpcCancelledException, IOException, DAException, ImportException, Exception
   {
      final ProcessedScanResult l_scannedDevice = new ProcessedScanResult( scanResult );
      l_scannedDevice.process();

      // Starts from the snapshot made by collectStates; a perfect or compatibility match below
      // forces it to true.
      boolean l_wasOnline = m_wasOnline;
      boolean l_hasCoreDevice = device.getCoreDevice() != null;
      // The hub address is read before the settings are cleared, so it can be reapplied with the
      // new settings.
      final List<Integer> l_formerHubAddress = device.getHubAddress();
      device.clearCommunicationSettings();
      device.setScanResult( l_scannedDevice );
      if (l_scannedDevice.isConnectable())
      {
         device.setCommunicationSettings( l_scannedDevice.getSettings(), l_formerHubAddress );
         // Only the first match is checked, and only perfect or compatibility matches count.
         if (!l_scannedDevice.getMatches().isEmpty()
                 && (l_scannedDevice.getMatches().get( 0 ).getType() == DeviceMatcher.MatchType.PERFECT_MATCH
                 || l_scannedDevice.getMatches().get( 0 ).getType() == DeviceMatcher.MatchType.COMPATIBILITY_MATCH))
         {
            // The device ident is updated only when no core device existed before the settings
            // were cleared.
            if (!l_hasCoreDevice)
            {
               device.updateDevice( l_scannedDevice.getMatches().get( 0 ).getIdent() );
            }
            l_wasOnline = true;
         }

         // Going online again needs both the snapshot or match result and the caller's wasOnline
         // flag.
         if (l_wasOnline && wasOnline)
         {
            GoOnlineTask l_goOnlineTask =
                    device.getTaskFactory().createGoOnlineTask(
                            GoOnlineStrategy.SYNCHRONIZE,
                            questionHandler,
                            new SynchCheckHandler( 1 ),
                            null,
                            null);
            // The go-online task reports through this task's progress and runs synchronously on
            // the current thread instead of being enqueued.
            l_goOnlineTask.setProgressInterceptor(this);
            l_goOnlineTask.doWork();
         }
      }
   }
}
