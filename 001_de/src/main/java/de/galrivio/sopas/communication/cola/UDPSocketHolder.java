package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holder of an UDP SocketConnection with its specific threading model to assure performance and
 * robustness, when it comes to rx/tx on the same UDP socket.
 *
 *
 */
class UDPSocketHolder implements IUDPSocketHolder, Runnable {

  /** Timeout for worker thread joins. */
  private static final long WORKER_THREAD_JOIN_TIMEOUT = 10000;

  /** Size of the receive buffer. */
  private static final int BUF_LENGTH = 4096;

  /** Support for datagram events. */
  private final DatagramListenerSupport m_datagramListenerSupport;

  /** support for errors from any listanablte. */
  private final ErrorListenerSupport m_errorListenerSupport;

  /** The connectInfo. */
  private final ConnectInfo m_connectInfo;

  /** Factory abstraction. */
  private final IUDPSocketLifecycleStategy m_socketLifecycleStategy;

  /** The worker thread which loops on socket.receive while connected. */
  private Thread m_thread;

  /** The socket for this connection. */
  private IDatagramSocket m_socket;

  /** The lock. */
  private Lock m_lock;

  /** Buffer for datagrams to send. */
  private final byte[] m_txBuf;

  /**
   * ctor.
   *
   * @param connectInfo the udp info associated with this holder
   * @param socketLifecycleStategy the factory abstraction
   */
  UDPSocketHolder(ConnectInfo connectInfo, IUDPSocketLifecycleStategy socketLifecycleStategy) {
    // m_lock is taken only by the worker thread, around listener notification.
    m_lock = new ReentrantLock();
    m_datagramListenerSupport = new DatagramListenerSupport();
    m_errorListenerSupport = new ErrorListenerSupport();
    m_connectInfo = connectInfo;
    m_socketLifecycleStategy = socketLifecycleStategy;
    m_txBuf = new byte[BUF_LENGTH];
  }

  /**
   * {@inheritDoc}
   */
  public final synchronized void connect() throws IOException {
    if (!isConnected()) {
      // The worker from a previous connect must have been cleared by disconnect before a new one
      // is started.
      m_socket = m_socketLifecycleStategy.createSocket(m_connectInfo);
      Assert.evalAssertion(m_thread == null);
      m_thread = new Thread(this, "UDPSocketHolder-Worker");
      m_thread.start();
    }
  }

  /**
   * {@inheritDoc}
   */
  public final synchronized void disconnect() throws IOException {
    if (isConnected()) {
      // Closing the socket first makes the blocked receive in run fail. That ends the worker, so
      // the join below can finish.
      m_socketLifecycleStategy.closeSocket(m_socket, m_connectInfo);
      try {
        // A listener may call disconnect on the worker thread itself. Joining the current thread
        // would only return after the full timeout.
        if (Thread.currentThread() != m_thread) {
          try {
            m_thread.join(WORKER_THREAD_JOIN_TIMEOUT);
          } catch (InterruptedException ex) {
            Safely.close(m_socket);
            m_errorListenerSupport.onError(null, ex);
          } finally {
            Assert.evalAssertion(m_thread != null);
            Assert.evalAssertion(!m_thread.isAlive());
          }
        }
      } finally {
        // These are cleared even when the join is interrupted. A later connect then finds m_thread
        // null and isConnected false.
        m_thread = null;
        m_socket = null;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public final boolean isConnected() {
    if (m_socket != null) {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public final synchronized void send(ByteBuffer aBuffer, SocketAddress peerAddress)
      throws IOException {
    // Callers share the single m_txBuf, which is why send is synchronized.
    if (!isConnected()) {
      throw new IOException("not connected.");
    }

    // Only the first getSize bytes of m_txBuf are sent, so stale bytes beyond them never go out.
    aBuffer.copyInto(m_txBuf, 0, 0, aBuffer.getSize());
    m_socket.send(new DatagramPacket(m_txBuf, aBuffer.getSize(), peerAddress));
  }


  /**
   * {@inheritDoc}
   */
  public final void addDatagramListener(IDatagramListener aListener) {
    m_datagramListenerSupport.addListener(aListener);
  }

  /**
   * {@inheritDoc}
   */
  public final void removeDatagramListener(IDatagramListener aListener) {
    m_datagramListenerSupport.removeListener(aListener);
  }


  /**
   * {@inheritDoc}
   */
  public final void addErrorListener(IErrorListener aListener) {
    m_errorListenerSupport.addListener(aListener);
  }

  /**
   * {@inheritDoc}
   */
  public final void removeErrorListener(IErrorListener aListener) {
    m_errorListenerSupport.removeListener(aListener);
  }


  /**
   * Main method of the worker thread, receives datagrams while connected and reports them to the
   * datagram listeners.
   */
  public final void run() {
    final byte[] rxData = new byte[BUF_LENGTH];
    final DatagramPacket rxPacket = new DatagramPacket(rxData, rxData.length);

    try {
      // The loop ends when disconnect clears m_socket, or when receive throws after the socket is
      // closed.
      while (isConnected()) {
        m_socket.receive(rxPacket);
        try {
          m_lock.lock();
          // A new buffer is made per datagram because rxData is overwritten by the next receive. A
          // datagram longer than BUF_LENGTH is cut to 4096 bytes by receive.
          final ByteBuffer rxBuf = new ByteBuffer(rxPacket.getLength());
          rxBuf.append(rxPacket.getData(), rxPacket.getOffset(), rxPacket.getLength());
          m_datagramListenerSupport.onReceive(rxBuf);
        } finally {
          m_lock.unlock();
        }
      }
    } catch (IOException ioex) {
      // e.g. SocketException when the socket is closed
      // an I/O error stops the worker thread and therefore the connection
      m_errorListenerSupport.onError(null, ioex);
    } finally {
      Safely.close(m_socket);
    }
  }
}
