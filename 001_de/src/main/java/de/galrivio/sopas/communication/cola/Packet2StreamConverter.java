package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;
import de.galrivio.sopas.utils.timeout.TimeoutObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  A packet connection that writes packets to a stream connection and reads
 *  packets back from it through a packet filter input stream.
 */
class Packet2StreamConverter extends PacketConnectionBase {

    /** The logger of this class */
    private static final Logger LOG = Logger.getLogger(Packet2StreamConverter.class
                    .getName());

    /** Fragmentation timeout used if the connect info specifies none */
    private static final int DEFAULT_FRAGMENTATION_TIMEOUT = 1000;

    /** The stream connection the packets are transferred over */
    protected final IStreamConnection m_streamConnection;

    /** Buffer used to keep the bytes of the packet to be sent */
    private byte[] m_txBuf;

    /** The class of the filter input stream to be created on connect */
    private final Class< ? extends IPacketFilterInputStream> m_filterInputStreamClass;

    /** The connect info passed during construction */
    private final ConnectInfo m_connectInfo;

    /** The receive state listener handed over to the filter input stream. */
    private IRxStateListener m_rxStateListener;

    /** Reader thread of filtered messages */
    private Worker m_worker;


    /**
     * Constructor
     * 
     * @param streamConnection The stream connection on top of which the
     *            packets will be transferred
     * @param filterInputStreamClass The class of the filter input stream to be
     *            used
     * @param connectInfo The connect info specifying the properties passed over
     *            to the filter input stream class
     */
    Packet2StreamConverter(IStreamConnection streamConnection,
                           Class< ? extends IPacketFilterInputStream> filterInputStreamClass,
                           ConnectInfo connectInfo) {

        // filterInputStreamClass is not checked here; connect() uses it to create the filter
        // stream.
        Assert.evalAssertion(streamConnection != null);
        Assert.evalAssertion(connectInfo != null);

        m_streamConnection = streamConnection;
        m_connectInfo = connectInfo;

        m_filterInputStreamClass = filterInputStreamClass;
        // isConnected() needs both a connected stream and a non-null worker, so a new instance
        // reports not connected.
        m_rxStateListener = null;
        m_worker = null;
    }


    /**
     * (re)Set the active receive state listener.
     * 
     * @param listener Can be null.
     */
    void setRxStateListener(IRxStateListener listener) {
        // Only read when connect() creates the filter stream, so a change takes effect on the next
        // connect, not on a running worker.
        m_rxStateListener = listener;
    }


    /**
     * Send a packet.
     * 
     * @param packet The packet to be send
     * @throws IOException
     *             <li>
     *             If connect() was not called before, it had failed, or
     *             disconnect() was called last.</li> <li>
     *             (default) If other exception was switched to IOException.
     * @see IPacketConnection#sendPacket(ByteBuffer)
     */
    @Override
    public synchronized void sendPacket(ByteBuffer packet)
                    throws IOException {

        if (LOG.isLoggable(Level.FINEST)) {
            LOG.log(Level.FINEST, "entering  isConnected() == {0}", Boolean.valueOf(isConnected()));
        }
        // m_txBuf is shared by every call and reused, so sends must not overlap.
        Assert.evalAssertion(Thread.holdsLock(this),
                        "Method sendPacket() misses lock. Add 'synchronized' to method signature.");

        if (isConnected()) {
            try {
                // Copy the packet data to a buffer, notify the send
                // listeners and write it to the stream.
                m_txBuf = resizeBuf(m_txBuf, packet.getSize());
                // m_txBuf can be longer than the packet. Only the first getSize() bytes are
                // current, and the write below uses the same count.
                packet.copyInto(m_txBuf, 0, 0, packet.getSize());

                // Send listeners are told before the write, so they see the packet even if the
                // write then fails. A listener exception ends the send without writing.
                getConnectionListenerSupport().sendingPacket(packet);

                // The buffer is reused, so no new one is allocated per packet.
                m_streamConnection.getOutputStream().write(m_txBuf, 0, packet.getSize());
                m_streamConnection.getOutputStream().flush();

                if (LOG.isLoggable(Level.FINE)) {
                    LOG.log(Level.FINE, new StringBuilder("sending ")
                                    .append(packet).toString());
                }

            } catch (IOException e) {
                LOG.log(Level.INFO, e.toString());
                throw e;

            } catch (NullPointerException e) {
                // Any NullPointerException on the send path is reported like a lost connection,
                // including one thrown by a send listener.
                throw new IOException("ERR_NO_CONNECTION");

            } finally {
                if (LOG.isLoggable(Level.FINEST)) {
                    LOG.log(Level.FINEST, "leaving  isConnected() == {0}", Boolean.valueOf(isConnected()));
                }
            }

        } else {
            throw new IOException("ERR_NO_CONNECTION");
        }
    }


    /**
     * Resize buffer. If the buffer is <code>null</code> or it does not has
     * enough length, a new buffer is created and it copy the data from the old
     * buffer.
     * 
     * @param oldBuf The buffer to be resized.
     * @param length The new length.
     * @return The given buffer or new created bufferin case it has not enough
     *         size.
     */
    private byte[] resizeBuf(byte[] oldBuf, int length) {

        // Grows only, never shrinks. A 100-byte buffer is reused for a 40-byte packet; a 150-byte
        // packet gets a new 150-byte buffer with the old 100 bytes copied in.
        if (oldBuf == null || oldBuf.length < length) {
            final byte[] l_newBuf = new byte[length];
            if (oldBuf != null) {
                System.arraycopy(oldBuf, 0, l_newBuf, 0, oldBuf.length);
            }
            return l_newBuf;
        }
        return oldBuf;
    }


    /**
     * Connect to the server.
     * 
     * @throws IOException
     *             etc. Look at connect() of associated stream
     *             connection.
     * @see IPacketConnection#connect()
     */
    @Override
    public synchronized void connect()
                    throws IOException {

        LOG.log(Level.FINE, "entering  isConnected() == {0} [{1}]", new Object[] {
                        Boolean.valueOf(isConnected()), Thread.currentThread().getName()});
        // Already connected means nothing is done. Otherwise the stream's connect() is called
        // again.
        if (isConnected()) {
            return;
        }
        try {
            // If anything below fails, m_worker is not set and isConnected() stays false, even
            // when the stream itself is now connected.
            m_streamConnection.connect();

            final IPacketFilterInputStream l_filterInputStream = createFilterInputStream();
            if (l_filterInputStream == null) {
                throw new IOException("Can't create filter class ["
                                + m_filterInputStreamClass.getName() + "]");
            }

            // isConnected() turns true once m_worker is assigned.
            m_worker = new Worker(l_filterInputStream);
            m_worker.start();

        } finally {
            LOG.log(Level.FINE, "leaving  isConnected() == {0} [{1}]", new Object[] {
                            Boolean.valueOf(isConnected()), Thread.currentThread().getName()});
        }
    }


    /**
     * Tries to create the filter input stream from given class. Uses the
     * constructor with parameters: <ul> <li>java.io.InputStream: the stream;
     * <li>de.galrivio.sopas.communication.cola.PacketConnectionListener: Packet
     * Connection A listener to where to place received data; <li>de.galrivio.sopas.
     * communication.cola.IRxStateListener: A listener from the decorator
     * connection implementation. <li>
     * de.galrivio.sopas.utils.timeout.ITimeoutObserver: the timer<li> int partial
     * packet coming timeout, taken from "BUSY_TIMEOUT" of the connect info if
     * present </ul>
     * 
     * @return The create filter input stream.
     * @throws IOException In case of any trouble.
     */
    private IPacketFilterInputStream createFilterInputStream()
                    throws IOException {

        try {
            final Integer l_colaFragmentationTimeout;
            // The value must be a String holding a decimal int. A non-numeric or null value throws
            // NumberFormatException, which the IllegalArgumentException catch below turns into an
            // IOException. A non-String value throws ClassCastException, which is not caught.
            if (this.m_connectInfo.containsKey("BUSY_TIMEOUT")) {
                l_colaFragmentationTimeout = new Integer((String)this.m_connectInfo
                                .get("BUSY_TIMEOUT"));
            } else {
                l_colaFragmentationTimeout = DEFAULT_FRAGMENTATION_TIMEOUT;
            }

            // The filter class needs a public constructor with exactly these parameter types in
            // this order, the last a primitive int. getConstructor finds public constructors only.
            final Constructor< ? extends IPacketFilterInputStream> l_constructor = m_filterInputStreamClass
                            .getConstructor(InputStream.class, PacketConnectionListener.class,
                                            IRxStateListener.class, ITimeoutObserver.class, int.class);
            // Each connect passes a new raw listener and the current m_rxStateListener, which may
            // be null.
            return l_constructor.newInstance(m_streamConnection.getInputStream(),
                            new RawReceiceListener(), m_rxStateListener, TimeoutObserver
                                            .getInstance(), l_colaFragmentationTimeout);

        } catch (SecurityException e) {
            throw new IOException("Can't create filter class ["
                            + m_filterInputStreamClass.getName() + "]");

        } catch (NoSuchMethodException e) {
            throw new IOException("Can't create filter class ["
                            + m_filterInputStreamClass.getName() + "]");

        } catch (IllegalArgumentException e) {
            throw new IOException("Can't create filter class ["
                            + m_filterInputStreamClass.getName() + "]");

        } catch (InstantiationException e) {
            throw new IOException("Can't create filter class ["
                            + m_filterInputStreamClass.getName() + "]");

        } catch (IllegalAccessException e) {
            throw new IOException("Can't create filter class ["
                            + m_filterInputStreamClass.getName() + "]");

        } catch (InvocationTargetException e) {
            // Also reached when the filter constructor itself throws. Every reflection failure
            // gives the same message, with no cause attached.
            throw new IOException("Can't create filter class ["
                            + m_filterInputStreamClass.getName() + "]");
        }
    }


    /**
     * Disconnect from the server.
     * 
     * @throws IOException
     *             etc. Look at disconnect() of associated stream connection.
     * @see IPacketConnection#disconnect()
     */
    @Override
    public synchronized void disconnect()
                    throws IOException {

        LOG.log(Level.FINE, "entering  isConnected() == {0} [{1}]", new Object[] {
                        Boolean.valueOf(isConnected()), Thread.currentThread().getName()});

        try {
            // Stop the worker first and disconnect the stream after that.
            if (m_worker != null) {
                try {
                    // The worker's interrupt() closes the filter stream first, because a thread
                    // blocked in stream I/O is not reliably woken by an interrupt alone.
                    m_worker.interrupt();  // It will close worker's stream.
                    // wait() gives up the lock while the worker ends, so a worker listener can still
                    // call a synchronized method of this object, such as sendPacket(). Calling
                    // disconnect() from the worker thread itself never returns, since that thread
                    // stays alive while it waits here.
                    while (m_worker.isAlive()) {
                        wait(10);
                    }

                } catch (InterruptedException e) {
                    // Keeps the interrupt status for the caller; the stream is still disconnected
                    // below.
                    Thread.currentThread().interrupt();
                }
            }

            // Disconnect the stream whenever it is still connected,
            // independent of the worker state, e.g. if the worker stopped
            // itself after an exception.
            if (m_streamConnection.isConnected()) {
                m_streamConnection.disconnect();
            }

        } finally {
            LOG.log(Level.FINE, "leaving  isConnected() == {0} [{1}]", new Object[] {
                            Boolean.valueOf(isConnected()), Thread.currentThread().getName()});
        }
    }


    /**
     * Check if connection was established.
     * 
     * @return true if connected
     * @see IPacketConnection#isConnected()
     */
    @Override
    public synchronized boolean isConnected() {

        // m_worker is never reset to null, so after disconnect() this relies on the stream
        // reporting disconnected. A worker that stopped after an error still counts as connected
        // while the stream is up.
        return m_streamConnection.isConnected() && m_worker != null;
    }


    /** Listener class for reception of raw and invalid data */
    private final class RawReceiceListener
                    extends PacketConnectionListener {

        /**
         * {@inheritDoc}
         * 
         * @see de.galrivio.sopas.communication.cola.PacketConnectionListener#receivingRawData(ByteBuffer)
         */
        @Override
        public void receivingRawData(ByteBuffer data) {

            getConnectionListenerSupport().receivingRawData(data);
        }


        /**
         * {@inheritDoc}
         * 
         * @see de.galrivio.sopas.communication.cola.PacketConnectionListener#receivingInvalidData(ByteBuffer)
         */
        @Override
        public void receivingInvalidData(ByteBuffer data) {

            getConnectionListenerSupport().receivingInvalidData(data);
        }
    }


    /** This thread retrieves packets from the packet layer */
    private final class Worker
                    extends Thread {

        /** The packet filter input stream this worker polls for input */
        private final IPacketFilterInputStream m_inputStream;


        /**
         * Class constructor.
         * 
         * @param inputStream The packet filter input stream to read from
         */
        public Worker(IPacketFilterInputStream inputStream) {

            // Named so the reader thread can be identified in thread dumps and logs.
            super(Packet2StreamConverter.class.getName() + "-Worker");
            m_inputStream = inputStream;
        }


        /**
         * (Reader thread)
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {

            try {
                // The flag is checked only between packets. A blocked readPacket() returns because
                // interrupt() closes the stream.
                while (!isInterrupted()) {
                    Assert.evalAssertion(m_streamConnection != null);

                    // Important! Check if disconnect() call was called during
                    // packet parsing/receiving.
                    // Do this before m_inputStream.readPacket() call to
                    // guaranty that all packet listeners will not be called
                    // during disconnect processing.
                    if (!m_streamConnection.isConnected()) {
                        // Leaves quietly, without notifying error listeners.
                        return;
                    }

                    // A new buffer each time, because the same buffer is handed to every listener.
                    final ByteBuffer l_buf = new ByteBuffer();

                    m_inputStream.readPacket(l_buf);

                    // Now, the buffer holds the received data packet.

                    // An empty packet means: input stream closed. Seems that
                    // connection was generally closed. Send no notification.
                    // Only stops worker thread.
                    if (l_buf.getSize() == 0) {
                        // An empty packet means the stream has ended.
                        return;
                    }

                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.log(Level.FINE, new StringBuilder("received ")
                                        .append(l_buf).toString());
                    }

                    // Listeners run on this thread, so a slow listener delays the next read. A
                    // RuntimeException from a listener is not caught here and ends the worker.
                    getConnectionListenerSupport().receivingPacket(l_buf);
                }

            } catch (InterruptedIOException e) {
                // Ignore. It is Ok.

            } catch (IOException e) {
                // Any other IOException ends the worker. The owner learns of it only through the
                // error listeners.
                LOG.log(Level.FINE, e.toString());
                getErrorListenerSupport().onError("ERR_COMMUNICATION", e);

            } finally {
                // The stream is closed on every exit path. After disconnect() it is closed both
                // here and in interrupt().
                Safely.close(m_inputStream);
            }
        }


        /**
         * 
         * {@inheritDoc}
         * 
         * @see java.lang.Thread#interrupt()
         */
        @Override
        public void interrupt() {

            // Closing comes before the interrupt so that a blocked readPacket() returns.
            Safely.close(m_inputStream);
            super.interrupt();
        }
    }
}
