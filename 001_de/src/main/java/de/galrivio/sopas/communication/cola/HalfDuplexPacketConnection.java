package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.buffer.UnboundedFifoBuffer;

/**
 * Half duplex implementation of IPacketConnection. This means that from the delegate received data will only be
 * pushed to the delegates listeners after we have sent some new data.
 */
final class HalfDuplexPacketConnection
  extends
    PacketConnectionBase {

  private static final String DISCONNCTED = "Disconncted.";

  private static final Logger LOG = Logger.getLogger(HalfDuplexPacketConnection.class.getName());

  /**
   * Pause in milliseconds between retries in send and after each send.
   */
  private static final int RECREATION_TIME = 50;

  // number if recreation if invalid state is reached. If the value is to low we have to less chances.
  // Time hast to be better.
  private static final int LOOP_CNT_MAX = 2;

  private final ErrorListener m_errorListener = new ErrorListener();

  private final IPacketConnection m_delegate;

  private final int m_timeout;

  private Worker m_worker;

  public HalfDuplexPacketConnection(IPacketConnection delegate, int timeout) {
    m_delegate = delegate;
    m_timeout = timeout;
    m_worker = null;
  }

  @Override
  public void sendPacket(final ByteBuffer packet) throws IOException {
    LOG.log(Level.FINER, new StringBuilder("Entering send() for packet: ").append(packet).toString());
    int l_loopCnt = 0;
    // we retry a few times as the state of this connection isn't predictable here.
    try {
      // Tries at most twice, 50 ms apart, before reporting a disconnect.
      while (l_loopCnt < LOOP_CNT_MAX && !Thread.interrupted()) {
        synchronized (this) {
          if (isConnected()) {
            sendPacket0(packet);
            return;
          }
        }
        l_loopCnt++;
        Thread.sleep(RECREATION_TIME);
        // this solves invalid states. we have to come again to life.
      }
      // if we are her, we have failed several time.
      throw new IOException(DISCONNCTED);
    } catch (InterruptedException e) {
      // If interrupted while sleeping, the packet is not sent and the method returns without an
      // exception, with the interrupt flag set again.
      Thread.currentThread().interrupt();
    }
  }

  // sync here can cause freezes in disconnect.
  @edu.umd.cs.findbugs.annotations.SuppressWarnings("SWL_SLEEP_WITH_LOCK_HELD")
  private synchronized void sendPacket0(final ByteBuffer packet) throws IOException, InterruptedException {

    final Object l_sync = new Object();

    // here we register a Listener. This Listener will NOT be used for errors. Thou we are obliged to use only one instance and
    // must register and remove for every send()
    PacketConnectionListener l_incomingPacketListener = new PacketConnectionListener() {

      /**
       * ByteBuffer l_incomingPacket has to be in this scope.
       * Unfortunately, I haven't a solution if two packets are received during a unlucky timing window.
       * We have an inherent race here but let's keep it as simple as possible.
       */
      @Override
      public void receivingPacket(ByteBuffer receivedPacket) {
        LOG.log(Level.FINER, new StringBuilder("Received packet: ").append(receivedPacket).toString());
        final ByteBuffer l_incomingPacket = new ByteBuffer().append(receivedPacket);

        // Received packets are handed to the worker thread, so the delegate's receive thread is
        // not blocked by listeners here.
        m_worker.enqueue(new Runnable() {
          @Override
          public void run() {
            synchronized (l_sync) {
              // Wakes the sender waiting in sendPacket0 before the packet is pushed up.
              l_sync.notify();
            }
            getConnectionListenerSupport().receivingPacket(l_incomingPacket);
            LOG.log(Level.FINER, new StringBuilder("Pushed up packet: ").append(l_incomingPacket).toString());
          }
        });
      }

      @Override
      public void receivingRawData(ByteBuffer data) {
        LOG.log(Level.FINER, new StringBuilder("Received raw data: ").append(data).toString());
        final ByteBuffer l_incomingPacket = new ByteBuffer().append(data);
        getConnectionListenerSupport().receivingRawData(l_incomingPacket);
      }
    };

    try {
      // A new listener is added for each send, and the finally block removes it whether or not the
      // send succeeds.
      m_delegate.addPacketConnectionListener(l_incomingPacketListener);

      // if it is null, there is no handler thread. So this
      // connection isn't open.
      // The handle null, if this connection is disconnected
      // and the the handle isn't connected, if the ip is unreachable.
      if (m_worker == null) {
        throw new IOException(DISCONNCTED);
      }
      // The send happens while l_sync is held. A reply that comes back quickly cannot notify
      // before wait() releases the lock, so the notify is not lost.
      synchronized (l_sync) {
        getConnectionListenerSupport().sendingPacket(packet);
        m_delegate.sendPacket(packet);
        LOG.log(Level.FINE, new StringBuilder("Sent packet: ").append(packet).toString());
        // Waits at most m_timeout ms. A timeout is not reported as an error.
        l_sync.wait(m_timeout);

        // The last packet could be received to fast ( two receive callback together ) and we have to
        // wait for a pushup-event
        // The latency of sending is comparable high so we have extra
        // wait time which is a bit bad.
        Thread.sleep(RECREATION_TIME);
      }
    } finally {// always remove the listener again
      m_delegate.removePacketConnectionListener(l_incomingPacketListener);
    }
  }

  @Override
  public void connect() throws IOException {
    synchronized (this) {
      m_delegate.connect();
      m_delegate.addErrorListener(m_errorListener);

      // A repeated connect keeps the running worker.
      if (m_worker == null) {
        m_worker = new Worker();
        m_worker.start();
      }
    }
  }

  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings("SWL_SLEEP_WITH_LOCK_HELD")
  public void disconnect() throws IOException {
    // If the receive pushup stuff hangs disconnect will be blocked.
    synchronized (this) {
      try {
        // The interrupt and join wait for the worker to finish. The finally block still clears it
        // and disconnects the delegate if this thread is interrupted.
        Thread.sleep(50);

        if (m_worker != null) {
          m_worker.interrupt();
          m_worker.join();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } finally {
        // re-throwning could be nice here but clients should do their
        // cleanup also after this point.
        m_worker = null;
        m_delegate.removeErrorListener(m_errorListener);
        m_delegate.disconnect();
      }
    }
  }

  @Override
  public boolean isConnected() {
    return m_delegate.isConnected();
  }

  /**
   * Returns null when not connected.
   */
  Worker getWorker() {
    return m_worker;
  }

  static final class Worker extends Thread {

    private final UnboundedFifoBuffer m_queue = new UnboundedFifoBuffer(); // of runnable
    private final SafeSync m_sync = new SafeSync();

    public Worker() {
      super(Worker.class.getName());
    }

    public void enqueue(Runnable runnable) {
      synchronized (m_sync) {
        m_queue.add(runnable);
        m_sync.safeNotify();
      }
    }

    @Override
    public void run() {
      // Runnables run one at a time in queue order. The queue has no bound.
      while (!isInterrupted()) {
        try {
          Runnable l_runnable;
          synchronized (m_sync) {
            while (m_queue.isEmpty()) {
              m_sync.safeWait();
            }

            l_runnable = (Runnable)m_queue.remove();
          }

          l_runnable.run();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

  }

  private final class ErrorListener
    implements
      IErrorListener {

    @Override
    public void onError(String error, Throwable t) {
      getErrorListenerSupport().onError(error, t);
    }
  }
}
