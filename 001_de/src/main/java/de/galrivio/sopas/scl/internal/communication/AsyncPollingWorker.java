package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * This class performs async polling.
 * </p>
 */
final class AsyncPollingWorker
{

   /** The default timeout for async polling. */
   private static final int       DEFAULT_TIMEOUT  = 2000;

   /** The maximum number of loops */
   private static final int       MAX_LOOP_COUNT   = 9999;

   /** The device to be polled. */
   private final IDADevice        m_device;

   /**
    * The device context.
    */
   private final IDeviceContext   m_context;

   /**
    * The period between two pollings in milliseconds.
    */
   private final int              m_period;

   /**
    * The connection observer
    */
   private final ConnectionObserver   m_observer;

   /**
    * The actual worker thread which processes the asynchronous polling.
    */
   private Worker                 m_worker;

   /**
    * Creates a new {@link AsyncPollingWorker}.
    *
    * @param p_period
    *           The period between two pollings in milliseconds.
    * @param p_device
    *           The device to be polled.
    * @param p_context
    *           The device context.
    */
   AsyncPollingWorker(int p_period, IDADevice p_device, IDeviceContext p_context)
   {
      this.m_period = p_period;
      this.m_device = p_device;
      this.m_context = p_context;
      this.m_observer = m_context.getConnectionObserver();
      this.m_worker = null;
   }

   /**
    * Starts the {@link Worker}.
    */
   void start()
   {
      // Any running worker is stopped and joined first, so one instance never runs two polling
      // threads at once.
      this.stop();
      this.m_worker = new Worker();
      this.m_worker.start();
   }

   /**
    * Stops the {@link Worker}.
    */
   void stop()
   {
      if ( this.m_worker != null )
      {
         try
         {
            this.m_worker.interrupt();
            // Blocks the caller until the old worker's run method has returned.
            this.m_worker.join();
         }
         catch ( InterruptedException p_ex )
         {
            // Restores the interrupt flag so the caller of stop still sees the interruption.
            Thread.currentThread().interrupt();
         }
         finally
         {
            // Cleared even if join was interrupted, so the previous thread may still be finishing
            // when a new one starts.
            this.m_worker = null;
         }
      }
   }

   /**
    * <p>
    * This class is the actual worker which performs the asynchronous polling.
    * </p>
    */
   private final class Worker extends Thread
   {
      /**
       * Creates a worker taking the class name as the thread's name.
       */
      Worker()
      {
         super(AsyncPollingWorker.class.getName());
      }

      @Override
      public void run()
      {
         final ITransactionPool l_transactionPool = m_context.getTransactionPool();
         // Without a transaction pool, the thread ends at once and no polling happens.
         if ( l_transactionPool != null )
         {
            int l_timeout;
            if ( m_context.getTimeoutProvider() != null )
            {
               // The timeout provider may replace the 2000 ms default per device.
               l_timeout = m_context.getTimeoutProvider().getAsyncPollingTimeout(m_device, DEFAULT_TIMEOUT);
            }
            else
            {
               l_timeout = DEFAULT_TIMEOUT;
            }

            // One transaction performs up to 9999 polls, m_period milliseconds apart, each with
            // l_timeout as its timeout.
            final ITransaction l_transaction = l_transactionPool.getAsyncPollingTransaction(l_timeout,
                                                                                            MAX_LOOP_COUNT,
                                                                                            m_period);

            // Without an observer, polling errors are not reported and polling is never restarted.
            if ( m_observer != null )
            {
               l_transaction.addTransactionListener(new TransactionListener()
               {
                  @Override
                  public void reportError(ErrorResult p_errorResult)
                  {
                     boolean l_retry = false;
                     if ( m_device instanceof AbstractDeviceImpl )
                     {
                        // The context must also be an IColaDeviceContext here, or the cast throws
                        // a ClassCastException.
                        List<Integer> l_hubAddress = Util.fromHubAddress(((IColaDeviceContext) m_context).getHubAddress());
                        Throwable l_cause = p_errorResult.getCause();
                        l_retry = m_observer.reportAsyncPollingDisabled(l_hubAddress, Collections.singletonList(new DAException(l_cause)));
                     }
                     else
                     {
                        // Thrown inside the error callback, so any other device type fails only
                        // when the first polling error arrives.
                        throw new IllegalArgumentException("The device must be either a DeviceImpl or a Cola2DeviceImpl");
                     }

                     if ( l_retry )
                     {
                        // restart the whole polling, not this thread
                        AsyncPollingWorker.this.start();
                     }
                  }
               });
            }

            l_transaction.execute();
         }
      }
   }
}
