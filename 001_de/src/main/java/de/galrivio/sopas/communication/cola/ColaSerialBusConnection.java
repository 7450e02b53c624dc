package de.galrivio.sopas.communication.cola;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.BoundedFifoBuffer;
import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * <p>
 * A serial connection between a host and a SICK device using the CoLa-serial-bus protocol.
 * </p>
 * <p>
 * Setting up <code>InputStream</code> and <code>OutputStream</code> works apart from any other connection.
 * </p>
 */
/* package */final class ColaSerialBusConnection implements IStreamConnection {

    /**
     * Logger instance for this class.
     */
    private static final Logger LOG = Logger.getLogger(ColaSerialBusConnection.class.getName());

    /**
     * Semaphore for the serial port communication.
     */
    private static final Semaphore SEMAPHORE = new Semaphore(1, true);

    /**
     * Maximum of retransmissions of data.
     */
    private static final int MAX_RETRANSMISSIONS = 3;

    /**
     * Acknowledge queue for sent telegrams. Bounded to 1 telegram at a time.
     */
    private final BoundedFifoBuffer m_ackQueue = new BoundedFifoBuffer(1);

    /**
     * Queue for all outgoing telegrams.
     */
    private final UnboundedFifoBuffer m_queue = new UnboundedFifoBuffer();

    /**
     * Worker thread in outgoing direction.
     */
    private Thread m_workerThread;

    /**
     * Tread's sleep time in order to not swamp the CPU.
     */
    private static final int SERIALPORT_NAPTIME = 1;

    /**
     * The current number of the packet
     */
    private static byte ms_packetCount = 0x00;

    /**
     * Counter of the last retrieved packet number for checking the packet received counter
     */
    private static byte ms_lastRetrievedPacketNo = -1;

    /**
     * Delay in milliseconds before the port is opened.
     */
    private static final long CONNECT_DELAY = 200L;

    /**
     * Connect info for this <code>Connection</code>.
     */
    private final ConnectInfo m_connectInfo;

    /**
     * Port to use with this connection.
     */
    private final SerialPortProxy m_port;

    /**
     * OutputStream-writer-side.
     */
    private CSBOutputStream m_outputStream;

    /**
     * InputStream side, based on the InputStream of the SerialIO port.
     */
    private SerInputStream m_inputStream;

    /**
     * Indicates whether the last packet read was not an empty one. THIS IS ONLY AN INDICATOR NOT A SYNCHRONIZED ONE.
     */
    public volatile boolean m_lastPacketWasNotEmpty;

    /**
     * Indicates whether the result of the last packet was a FUL answer (buffer full of the device). THIS IS ONLY AN
     * INDICATOR NOT A SYNCHRONIZED ONE.
     */
    public volatile boolean m_isCurrentlyFUL;

    /**
     * Indicates whether the last packet written got a NACK as response AND it is currently inside the retransmission
     * process. THIS IS ONLY AN INDICATOR NOT A SYNCHRONIZED ONE. ONLY USE INSIDE a synchronized block on the Acknowledge
     * queue!
     */
    public volatile boolean m_isCurrentlyNACK;

    /**
     * Indicates whether the last received packet had a CRC16 error. THIS IS ONLY AN INDICATOR NOT A SYNCHRONIZED ONE.
     */
    public volatile boolean m_isLastPacketWrongCRC16;

    /**
     * Packet to be retransmitted. THIS IS ONLY AN INDICATOR NOT A SYNCHRONIZED ONE. ONLY USE INSIDE a synchronized
     * block on the Acknowledge queue!
     */
    public volatile byte[] m_packetToRetransmit;

    /**
     * Device's bus address as read on connect.
     */
    private byte m_busAddress;

    /**
     * Maximum payload for each packet, read on connect. Payloads larger than this value will be split into smaller
     * packets.
     */
    public int m_payloadSize;

    /**
     * Time in milliseconds to wait for the acknowledge of a sent telegram (half of the CoLa2 timeout).
     */
    private int m_timeout;

    static {
        // daemon thread that sleeps forever
        new Thread() {
            {
                // As a daemon this thread never keeps the JVM alive. Its interrupts are swallowed,
                // so it never ends.
                setDaemon(true);
                start();
            }

            public void run() {
                while (true) {
                    try {
                        Thread.sleep(Integer.MAX_VALUE);
                    } catch (InterruptedException e) {
                        // sleep again
                    }
                }
            }
        };
    }

    /**
     * <p>
     * Constructor.
     * </p>
     * The connectInfo parameter must contain the following keys
     * <ul>
     * <li><code>PORTNAME</code></li>
     * <li><code>BAUDRATE</code></li>
     * <li><code>DATABITS</code></li>
     * <li><code>STOPBITS</code></li>
     * <li><code>PARITY</code></li>
     * <li><code>POLL_INTERVALL</code></li>
     * <li><code>INTER_BYTE_TIMEOUT</code></li>
     * <li><code>BUS_ADRESS</code></li>
     * <li><code>PayloadSize</code></li>
     * <li><code>COLA2_TIMEOUT</code></li>
     * </ul>
     * 
     * @param connectInfo
     *            connection and setup parameters
     */
    ColaSerialBusConnection(ConnectInfo connectInfo) {

        // Only the presence of the keys is checked here. Their types are enforced later by the
        // casts.
        Assert.evalAssertion(connectInfo != null);
        Assert.evalAssertion(connectInfo.containsKey("PORTNAME"));
        Assert.evalAssertion(connectInfo.containsKey("BAUDRATE"));
        Assert.evalAssertion(connectInfo.containsKey("DATABITS"));
        Assert.evalAssertion(connectInfo.containsKey("STOPBITS"));
        Assert.evalAssertion(connectInfo.containsKey("PARITY"));
        Assert.evalAssertion(connectInfo.containsKey("POLL_INTERVALL"));
        Assert.evalAssertion(connectInfo.containsKey("INTER_BYTE_TIMEOUT"));
        Assert.evalAssertion(connectInfo.containsKey("BUS_ADRESS"));
        Assert.evalAssertion(connectInfo.containsKey("PayloadSize"));
        Assert.evalAssertion(connectInfo.containsKey("COLA2_TIMEOUT"));

        m_connectInfo = connectInfo;
        m_port = new SerialPortProxy();
        m_outputStream = null;
        m_inputStream = null;

        // COLA2_TIMEOUT is given in seconds and must be an Integer. Half of it is used per ACK
        // wait, for example 4 s gives 2000 ms.
        m_timeout = ((Integer) connectInfo.get("COLA2_TIMEOUT")).intValue() * 1000 / 2;
    }

    /**
     * {@inheritDoc} Sets up the <code>OutputStream</code> and the <code>InputStream</code>.
     */
    public void connect() throws IOException {

        // delay the open
        try {
            // An interrupted delay restores the interrupt flag and still goes on to open the port.
            Thread.sleep(CONNECT_DELAY);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // This uses the same monitor as disconnect, isConnected and the stream getters, so they
        // never see half-built streams.
        synchronized (this) {

            try {
                // this can throw an exception for a busy port
                SerialConfig l_cfg = ColaSerialBusConnection.createConfig(m_connectInfo);
                // The receive and transmit buffers of the SerialIO configuration are set to 2048
                // bytes each.
                l_cfg.setRxLen(2048);
                l_cfg.setTxLen(2048);

                m_port.setConfig(l_cfg);
                m_port.open();

                // get setting
                int l_pollIntervall = ((Integer) m_connectInfo.get("POLL_INTERVALL")).intValue();
                // A poll interval of 0 is replaced by 1 ms. The worker passes this value to
                // Object.wait, where 0 would mean waiting until notified with no timeout.
                if (l_pollIntervall == 0) {
                    l_pollIntervall = SERIALPORT_NAPTIME;
                }

                int l_interByteTimeout =
                        ((Integer) m_connectInfo.get("INTER_BYTE_TIMEOUT")).intValue();

                m_payloadSize = ((Integer) m_connectInfo.get("PayloadSize")).intValue();
                // BUS_ADRESS must be a Byte and PayloadSize an Integer, otherwise the casts throw
                // ClassCastException.
                m_busAddress = ((Byte) m_connectInfo.get("BUS_ADRESS")).byteValue();

                LOG.finest("Poll intervall is set to: " + l_pollIntervall + ", Inter byte timeout is set to "
                        + l_interByteTimeout);

                // instantiate streams
                m_outputStream = new CSBOutputStream(l_pollIntervall);
                m_inputStream = new CSBInputStream(m_port);

                // set parameters for the input reader
                m_inputStream.setNapTime(SERIALPORT_NAPTIME);
                m_inputStream.setNativeBlock(true);

                try {
                    // Set the time out before reading bytes
                    m_port.setTimeoutRx(l_interByteTimeout);
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "IOException during setting the timeout RX", e);
                    throw e;
                }

                LOG.log(Level.FINE, "Connected: " + m_connectInfo);

            } catch (IOException ex) {

                // check for a busy port
                if (isConnectionBusy(ex)) {
                    throw new ConnectionBusyException(ex);
                }
                throw ex;
            }
        }
    }

    /**
     * {@inheritDoc} Closes the port.
     */
    public void disconnect() throws IOException {

        LOG.log(Level.FINEST, "Disconnecting: " + m_connectInfo);

        // The worker is stopped and joined before the streams are closed, so it is not in the
        // middle of a write when they go away.
        m_workerThread.interrupt();

        try {
            m_workerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        synchronized (this) {
            Safely.close(m_outputStream);
            m_outputStream = null;

            Safely.close(m_inputStream);
            m_inputStream = null;

            m_port.close();
        }
    }

    /**
     * {@inheritDoc} Returns <code>true</code> if the port is open or the worker thread is set.
     */
    public synchronized boolean isConnected() {

        // m_workerThread is not cleared by disconnect, so once a worker has been created this
        // stays true. The writers therefore also check that the worker is alive.
        if (m_port.isOpen() || m_workerThread != null) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc} Returns the <code>InputStream</code>-reader for this connection (non buffered).
     */
    public synchronized InputStream getInputStream() {
        return m_inputStream;
    }

    /**
     * {@inheritDoc} Return the <code>OutputStream</code>-writer for this connection (non buffered).
     */
    public synchronized OutputStream getOutputStream() {
        return m_outputStream;
    }

    /**
     * Returns the port name for this connection.
     * 
     * @return the port name as a <code>String</code>
     */
    public String toString() {
        return (String) m_connectInfo.get("PORTNAME");
    }

    // ------------------------------------------------------------------------
    // set up the SerialIO port and get parameters from the connectInfo
    // ------------------------------------------------------------------------

    /**
     * Gets the parameters and sets up the SerialIO-Port configuration for the connection.
     * 
     * @param connectInfo
     *            for extracting the input parameters
     * @return a <code>SerialConfig</code> instance according to the given <code>ConnectInfo</code>
     */
    private static final SerialConfig createConfig(ConnectInfo connectInfo) {

        SerialConfig l_ret = new SerialConfig();

        // port name is set as given. If the name is wrong an exception will be thrown accordingly
        l_ret.setPortName((String) connectInfo.get("PORTNAME"));

        // Baudrate is mapped to the SerialIO bit rate codes, 250000 and 500000 are passed as raw values
        String l_baudrate = (String) connectInfo.get("BAUDRATE");
        // BAUDRATE is a numeric String, and anything non-numeric throws NumberFormatException. For
        // example, 9600 maps to code 7.
        switch (Integer.parseInt(l_baudrate)) {
        case 1200:
            l_ret.setBitRate(4);
            break;
        case 2400:
            l_ret.setBitRate(5);
            break;
        case 4800:
            l_ret.setBitRate(6);
            break;
        case 9600:
            l_ret.setBitRate(7);
            break;
        case 19200:
            l_ret.setBitRate(8);
            break;
        case 38400:
            l_ret.setBitRate(9);
            break;
        case 57600:
            l_ret.setBitRate(10);
            break;
        case 115200:
            l_ret.setBitRate(11);
            break;
        case 230400:
            l_ret.setBitRate(12);
            break;
        case 250000:
            l_ret.setBitRate(250000);
            break;
        case 460800:
            l_ret.setBitRate(13);
            break;
        case 500000:
            l_ret.setBitRate(500000);
            break;
        case 921600:
            l_ret.setBitRate(14);
            break;
        default:
            throw new IllegalArgumentException("Baudrate not supported: " + l_baudrate);
        }

        // Databits 5 to 8 are mapped to the codes 0 to 3
        String l_databits = (String) connectInfo.get("DATABITS");
        switch (Integer.parseInt(l_databits)) {
        case 5:
            l_ret.setDataBits(0);
            break;
        case 6:
            l_ret.setDataBits(1);
            break;
        case 7:
            l_ret.setDataBits(2);
            break;
        case 8:
            l_ret.setDataBits(3);
            break;
        default:
            throw new IllegalArgumentException("Databits not supported: " + l_databits);
        }

        // Parity codes: none 0, odd 1, even 2
        String l_parity = (String) connectInfo.get("PARITY");
        // Only the first letter counts, so "None", "odd" and "EVEN" all work. An empty string
        // throws StringIndexOutOfBoundsException.
        switch (l_parity.toLowerCase().charAt(0)) {// get first parity char
        case 'n':
            l_ret.setParity(0);
            break;
        case 'o':
            l_ret.setParity(1);
            break;
        case 'e':
            l_ret.setParity(2);
            break;
        default:
            throw new IllegalArgumentException("Parity not supported: " + l_parity);
        }

        // Stopbits codes: 1 stop bit 0, 2 stop bits 1
        String l_stopbits = (String) connectInfo.get("STOPBITS");
        switch (Integer.parseInt(l_stopbits)) {
        case 1:
            l_ret.setStopBits(0);
            break;
        case 2:
            l_ret.setStopBits(1);
            break;
        default:
            throw new IllegalArgumentException("Stopbits not supported: " + l_stopbits);
        }

        return l_ret;
    }

    /**
     * Checks whether the exception, thrown by the SerialIO port, indicates a busy port.
     * 
     * @param ex
     *            the caught exception that may indicate the busy port
     * @return <code>true</code>, if the connection might be busy, <code>false</code> otherwise
     */
    private boolean isConnectionBusy(IOException ex) {
        StackTraceElement[] l_stackTrace = ex.getStackTrace();

        // A port counts as busy only when the top stack frame is in SerialPortLocal and the
        // message reports an open or in-use port.
        if (l_stackTrace.length == 0) {
            return false;
        } else if (!SerialPortLocal.class.getName().equals(l_stackTrace[0].getClassName())) {
            return false;
        } else if((ex.getMessage() != null) && (ex.getMessage().contains("Port is already open") || ex.getMessage().contains("Port is in use"))){
            return true;
        }
        return false;
    }

    /**
     * <p>
     * CSB output stream instance for writing to the port.
     * </p>
     * <p>
     * Written data is queued and sent asynchronously by a worker thread, which also sends the poll telegrams. There
     * is no guarantee that each written telegram gets its own answer.
     * </p>
     */
    private final class CSBOutputStream extends OutputStream {

        /**
         * Asynchronous writer for the queue filled by the stream methods.
         */
        private CSBWorker m_csbWorker;

        /**
         * The underlying <code>SerOutputStream</code> instance.
         */
        private SerOutputStream m_stream;

        /**
         * Constructor. This starts and instantiates all resources.
         * 
         * @param pollIntervall
         *            the poll interval of the worker
         * @throws IOException
         *             if the underlying stream could not be created
         */
        public CSBOutputStream(int pollIntervall) throws IOException {

            // create the underlying output stream
            m_stream = new SerOutputStream(m_port);

            startWorker(pollIntervall);
        }

        /**
         * Starts the worker thread.
         * 
         * @param idleTime
         *            The time where nothing will be written due to empty queue
         */
        private void startWorker(int idleTime) {
            m_csbWorker = new CSBWorker(idleTime, this);
            m_workerThread = new Thread(m_csbWorker);
            m_workerThread.start();
        }

        /**
         * <p>
         * Writes a single byte. Notice, that the user has to handle the special CSB-protocol.
         * </p>
         * <p>
         * <b>Note:</b> this write call is not blocking until the byte has been written. It only puts a copy of the
         * byte into the queue waiting for transmission.
         * </p>
         */
        public void write(int b) throws IOException {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "write: " + b);
            }

            if (!isConnected() || !m_workerThread.isAlive()) {
                throw new IOException("Port closed.");
            }

            // A single written byte becomes a telegram of its own.
            m_csbWorker.enqueue(new byte[] { (byte) b });
        }

        /**
         * <p>
         * Puts the buffer's content into the queue waiting for transmission.
         * </p>
         * <p>
         * See {@link #write(byte[], int, int)} for more information.
         * </p>
         * 
         * @param buf
         *            the bytes to write
         * @throws IOException
         *             if the port is closed
         */
        public void write(byte[] buf) throws IOException {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "write: " + Arrays.toString(buf));
            }

            if (!isConnected() || !m_workerThread.isAlive()) {
                throw new IOException("Port closed.");
            }

            m_csbWorker.enqueue(buf.clone());
        }

        /**
         * <p>
         * Internal writing to the underlying connected <code>SerOutputStream</code> instance.
         * </p>
         * 
         * @param buffer
         *            the buffer to write
         * @throws IOException
         *             if the port is closed
         * @throws InterruptedException
         *             if the internal write has been interrupted. Note that in this case the stream will have an
         *             unknown state from which it cannot be recovered. You need to close it.
         * 
         */
        public void writeInternally(byte[] buffer) throws IOException, InterruptedException {
            // all sorts of io only via synchronized mutex.
            boolean l_acquired = false;
            try {
                // There is one fair permit shared by reads and writes of every connection, so a
                // write never interleaves with the reading of a packet.
                SEMAPHORE.acquire();
                l_acquired = true;

                if (!isConnected() || !m_workerThread.isAlive()) {
                    throw new IOException("Port closed.");
                }

                m_stream.write(buffer);
            } catch (InterruptedException e) {
                // caution. this stream is now not to be used anymore and needs to be shut off completely
                Thread.currentThread().interrupt();
                throw e;
            } finally {
                if (l_acquired) {
                    SEMAPHORE.release();
                }
            }
        }

        /**
         * <p>
         * See {@link OutputStream#write(byte[], int, int)}.
         * </p>
         * <p>
         * <b>Note:</b> this write call is not blocking until the bytes have been written. It only puts a copy of the
         * bytes into the queue waiting for transmission.
         * </p>
         */
        public void write(byte[] buffer, int position, int length) throws IOException {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "write: "
                        + Arrays.toString(Arrays.copyOfRange(buffer, position, position + length)));
            }

            if (!isConnected() || !m_workerThread.isAlive()) {
                throw new IOException("Port closed.");
            }

            // copy buffer
            byte[] l_destBuffer = new byte[length];

            // This copy decouples the queued telegram from the caller's buffer, which the caller
            // may reuse at once.
            System.arraycopy(buffer, position, l_destBuffer, 0, length);

            // write it to the worker
            m_csbWorker.enqueue(l_destBuffer);
        }
    }

    /**
     * Worker thread class sending the queued telegrams and POLL telegrams and waiting for their acknowledges.
     */
    private final class CSBWorker implements Runnable {

        private static final long FULL_WAITING_TIME = 2000;

        /**
         * The poll period to use.
         */
        private int m_pollIntervall;

        /**
         * Enclosing output stream to write to.
         */
        private CSBOutputStream m_csbOutputStream;

        public CSBWorker(int pollIntervall, CSBOutputStream csbOutputStream) {
            super();
            m_pollIntervall = pollIntervall;
            m_csbOutputStream = csbOutputStream;
        }

        /**
         * adds information from outside to the telegram queue (and thus the sending process).
         * 
         * @param payload
         *            the payload of the CSB telegram
         */
        void enqueue(byte[] payload) {

            synchronized (m_queue) {

                if (payload.length > m_payloadSize) {

                    // For example, a 250-byte payload with a payload size of 100 gives 2 full
                    // packets plus 1 extra, 3 in total. An exact multiple such as 200 gives 2.
                    int l_packetCount = payload.length / m_payloadSize;
                    int l_additionalPacket = (payload.length % m_payloadSize) > 0 ? 1 : 0;
                    int l_totalPackets = l_packetCount + l_additionalPacket;

                    System.out.println("Payload longer than max payload size (" + m_payloadSize
                            + " bytes). Total packets are: " + l_totalPackets);

                    int l_alreadySent = 0;

                    // All packets but the last are full size. The remainder, or the last full
                    // slice for an exact multiple, is queued afterwards from l_alreadySent.
                    for (int i = 0; i < (l_totalPackets - 1); i++) {
                        int l_to = (i + 1) * m_payloadSize;
                        int l_from = i * m_payloadSize;
                        byte[] l_copyOfRange = Arrays.copyOfRange(payload, l_from, l_to);

                        m_queue.add(l_copyOfRange);
                        l_alreadySent += l_to - l_from;
                    }

                    m_queue.add(Arrays.copyOfRange(payload, l_alreadySent, payload.length));
                } else {
                    // A payload that fits is queued as given; the stream's write methods hand in
                    // copies, so the caller may reuse its buffer at once.
                    m_queue.add(payload);
                }

                m_queue.notify();
            }
        }

        /**
         * {@inheritDoc} Does the the telegram writing asynchronously for the SerialBus protocol.
         */
        public void run() {

            try {
                while (true) {
                    // If the queue is empty and the last packet was empty,
                    // wait for the user's input or at most the poll interval
                    synchronized (m_queue) {
                        // The worker idles only when there is nothing to send and the last answer
                        // was empty. Either a new payload or the poll-interval timeout ends the
                        // wait.
                        if (m_queue.isEmpty() && !m_lastPacketWasNotEmpty) {
                            m_queue.wait(m_pollIntervall);
                        }
                    }

                    // This blocks before every send until the previous telegram has been answered,
                    // so at most one telegram is ever outstanding. That matches the ack queue's
                    // capacity of 1.
                    waitForLastTelegramACK();

                    // Tiny sleep
                    Thread.sleep(1);

                    byte[] l_bytesToWrite;
                    // With nothing queued, a poll telegram with an empty payload is sent so that
                    // the device can return pending data. Every telegram, poll or not, uses up a
                    // packet number.
                    byte[] l_payload = null;
                    synchronized (m_queue) {
                        if (!m_queue.isEmpty()) {
                            l_payload = (byte[]) m_queue.remove();
                        }
                    }
                    if (l_payload == null && m_port.isOpen()) {
                        // nothing to send, so send a poll telegram with the next packet number
                        byte l_nextPacketCount = getNextPacketCount();
                        l_bytesToWrite = getCSBPollTelegram(l_nextPacketCount);
                        // Writing and recording the telegram happen under the ack-queue lock. The
                        // reader takes the same lock to evaluate an answer, so it cannot look for
                        // this telegram before it is in the queue.
                        synchronized (m_ackQueue) {
                            m_csbOutputStream.writeInternally(l_bytesToWrite);
                            m_ackQueue.add(l_bytesToWrite);
                        }
                    } else if (!m_port.isOpen()) {
                        return;
                    } else {
                        // send the next queued payload with the next packet number
                        byte l_nextPacketCount = getNextPacketCount();
                        l_bytesToWrite = getCSBTelegram(l_payload, l_nextPacketCount);
                        synchronized (m_ackQueue) {
                            m_csbOutputStream.writeInternally(l_bytesToWrite);
                            m_ackQueue.add(l_bytesToWrite);
                        }
                    }
                }
            } catch (InterruptedException e) {
                LOG.finest("Worker Thread interrupted");
                Safely.close(m_csbOutputStream);
                Thread.currentThread().interrupt();
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Exception in worker thread: " + ex.getMessage());
                Safely.close(m_csbOutputStream);
            }
        }

        /**
         * No more writes will be allowed until we got a correct ACK for the sent data. Handles also retransmissions
         * with the according buffer cleaning.
         * 
         * @throws IOException
         *             if connection fails completely
         * @throws InterruptedException
         *             if it was interrupted on the wait call.
         */
        protected void waitForLastTelegramACK() throws IOException, InterruptedException {

            // While the device reports FUL, the parked telegram is resent every 2000 ms. An
            // interrupt closes the input stream and propagates.
            while (m_isCurrentlyFUL) {
                try {
                    Thread.sleep(FULL_WAITING_TIME);
                    LOG.severe("Retransmitting due to FUL");
                    synchronized (m_ackQueue) {
                        if (m_packetToRetransmit == null && !m_ackQueue.isEmpty()) {
                            m_packetToRetransmit = (byte[]) m_ackQueue.remove();
                        }
                        if (m_packetToRetransmit != null) {
                            retransmit();
                        }
                    }
                } catch (InterruptedException e) {
                    // okay, leave now, we got interrupted.
                    Safely.close(m_inputStream);
                    LOG.log(Level.SEVERE, "Currently FUL waiting interrupted", e);
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }

            // Try to retransmit the message further 3 times
            // If eventually not acknowledged close reading
            for (int i = 0; i < MAX_RETRANSMISSIONS; i++) {
                long l_start = System.currentTimeMillis();
                long l_delta = 0;

                // waiting loop. Must stop for both (error and valid) cases
                while (!m_ackQueue.isEmpty() && (l_delta <= m_timeout)) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // leave on interruption
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                    l_delta = System.currentTimeMillis() - l_start;
                } // end while

                // If the FIFO is empty and no NACK is pending then exit
                if (m_ackQueue.isEmpty() && !m_isCurrentlyNACK) {
                    return;
                } else {
                    // retransmit
                    try {
                        if (!m_ackQueue.isEmpty()) {
                            synchronized (m_ackQueue) {
                                LOG.severe("Retransmitting due to no answer");
                                // A telegram that got no answer is moved into the retransmission
                                // slot. retransmit puts it back into the ack queue.
                                m_packetToRetransmit = (byte[]) m_ackQueue.remove();
                                retransmit();
                            }
                        } else {
                            LOG.severe("Retransmitting due to no NACK");
                            retransmit();
                        }
                    } catch (IOException e) {
                        LOG.severe(e.getMessage());
                    }
                }
            } // end outer for

            // No ACK after all retransmissions: close reading and give up
            Safely.close(m_inputStream);

            throw new IOException("No ACK for packet " + Arrays.toString((byte[]) m_ackQueue.get()) + " received.");
        }

        /**
         * Does the actual retransmission if required due to NAK.
         * 
         * @throws IOException
         *             if the retransmission fails.
         * @throws InterruptedException
         *             if it is interrupted during writing
         */
        private void retransmit() throws IOException, InterruptedException {

            synchronized (m_ackQueue) {

                // The slot is cleared so that each trigger resends the parked telegram only once.
                byte[] l_bytesToRetransmit = m_packetToRetransmit;
                m_packetToRetransmit = null;

                byte[] l_retransmissionBytes = CSBUtility.recalculateCRC16(l_bytesToRetransmit);

                LOG.severe("Retransmitting: " + Arrays.toString(l_retransmissionBytes));

                // The telegram is queued before it is written, while the lock is held, so its
                // answer can only be evaluated once both steps are done.
                m_ackQueue.add(l_retransmissionBytes);

                m_csbOutputStream.writeInternally(l_retransmissionBytes);
            }
        }

        /**
         * Returns a CSB telegram with empty payload and given packet number.
         * 
         * @param nextPacketCount
         *            The packet number
         * 
         * @return the created CSB telegram as <code>byte</code>-array
         */
        protected synchronized byte[] getCSBPollTelegram(byte nextPacketCount) {
            return getCSBTelegram(new byte[] {}, nextPacketCount);
        }

        /**
         * Returns a CSB telegram with the given parameter.
         * 
         * @param payload
         *            the payload as a <code>byte</code>-array
         * @param nextPacketCount
         *            The packet number
         * @return the created CSB telegram as <code>byte</code>-array
         */
        protected synchronized byte[] getCSBTelegram(byte[] payload, byte nextPacketCount) {

            // global buffer for keeping records
            ByteBuffer l_completePackage = new ByteBuffer();

            // Do the constant content
            l_completePackage.append(m_busAddress);

            l_completePackage.append(CSBCommand.COLA.getByte());

            // The third byte is 0x00 only when the last received packet failed its CRC16 check,
            // and 0x01 otherwise. Received packets carry their ACK/FUL information at the same
            // position.
            if (m_isLastPacketWrongCRC16) {
                l_completePackage.append((byte) 0x00);
            } else {
                l_completePackage.append((byte) 0x01);
            }

            // Add the current number of the packet
            l_completePackage.append(nextPacketCount);

            // Add high and low byte of the total length
            byte[] l_lengthAsByteArray = java.nio.ByteBuffer.allocate(4).putInt(payload.length + 8).array();
            l_completePackage.append(Arrays.copyOfRange(l_lengthAsByteArray, 2, 4));

            l_completePackage.append(payload);

            // get the CRC16
            byte[] l_tmpBuffer = new byte[l_completePackage.getSize()];

            // The CRC16 covers everything before it, from the bus address through the payload, and
            // is appended last.
            l_completePackage.copyInto(l_tmpBuffer, 0, 0, l_completePackage.getSize());

            l_completePackage.append(CRC16.calcCRC16(l_tmpBuffer));

            // get return buffer content
            byte[] l_retBuffer = new byte[l_completePackage.getSize()];

            l_completePackage.copyInto(l_retBuffer, 0, 0, l_completePackage.getSize());

            return l_retBuffer;
        }
    }

    /**
     * <p>
     * CSB input stream instance for reading from the port.
     * </p>
     * <p>
     * <b>Note:</b> the port is opened by the connection; this stream only reads and evaluates the received packets.
     * </p>
     */
    private final class CSBInputStream extends SerInputStream {

        private static final int LENGTH_SECOND_BYTE_POSITION = 5;

        private static final int LENGTH_FIRST_BYTE_POSITION = 4;

        /**
         * Normal timeout for the read
         */
        private static final int NORMAL_READ_TIMEOUT = 5000;

        /**
         * Timeout used while reading the remaining bytes of a packet.
         */
        private static final int TOO_LOW_INTERBYTE_TIMEOUT_TIMEOUT = 4000;

        /**
         * Buffer size of the byte buffer used by {@link #read()}.
         */
        private static final int BUFFER_SIZE = 32 * 1024;

        /**
         * Start index of the first payload byte in a packet.
         */
        private static final int FIRST_PAYLOAD_BYTE_INDEX = 6;

        /**
         * Length of the framing for the CSB protocol without the payload.
         */
        private static final int CSB_FRAMING_LENGTH = 8;

        /**
         * Index for the byte containing the packet number.
         */
        private static final int PACKET_NUMBER_BYTE_INDEX = 3;

        /**
         * Constructor using a <code>SerialPort</code> as underlying device.
         * 
         * @param port
         *            to read from
         * @throws IOException
         *             if port connection is not a valid one
         */
        public CSBInputStream(SerialPort port) throws IOException {
            super(port);
        }

        /**
         * Reads one CSB packet and writes its payload into the given buffer.
         * <p>
         * For more information see {@link #read(byte[], int, int)}.
         * </p>
         */
        public int read(byte[] b) throws IOException {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "read.");
            }

            if (!isConnected()) {
                throw new IOException("Port closed.");
            }

            return readInternally(b, 0, b.length);
        }

        /**
         * <p>
         * Internal implementation of the receiver part of the CSB Protocol.
         * </p>
         * <p>
         * <b>CAUTION</b>: the returned value is not aligned with the mechanisms of inheriting this class, i.e. for the
         * callee (!) the actual read bytes written to the provided buffer can be different from the read bytes
         * !
         * </p>
         * 
         * @param buf
         *            the buffer into which the payload should be written
         * @param pos
         *            the position from where on in the buffer the new data should be written
         * @param len
         *            the number of bytes to read
         * @return payload byte count of the received packet. Not aligned with the <code>read(byte[])</code> contract!
         * @throws IOException
         *             if the port is closed
         */
        private int readInternally(byte[] buf, int pos, int len) throws IOException {

            // wait until data is available
            while (available() == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            if (!isConnected() && !m_workerThread.isAlive()) {
                throw new IOException("Worker Thread dead");
            }

            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "readInternally()");
            }

            ByteBuffer l_packetBuffer = new ByteBuffer();
            byte[] l_returnBuffer = new byte[len];
            int l_bytesRead = 0;
            int l_length = 0;
            boolean l_acquired = false;

            try {
                SEMAPHORE.acquire();
                l_acquired = true;

                // buffer
                byte[] l_buf = new byte[buf.length];
                // The first read waits up to 5000 ms and usually already returns the whole packet.
                super.setRcvTimeout(NORMAL_READ_TIMEOUT);
                // FIRST READ - PROBABLY ALL DATA COMES ALREADY HERE (IF AN ANSWER IS THERE AT ALL)
                l_bytesRead = super.read(l_buf, 0, len);

                ByteBuffer l_tmp = new ByteBuffer();
                l_tmp.append(l_buf, 0, len);

                byte[] l_packet = Arrays.copyOfRange(l_buf, 0, l_bytesRead);
                // add the current byte stream to the buffer
                l_packetBuffer.append(l_packet);

                // read the packet length from the header
                if ((l_packet.length >= 6) && l_packet[1] == CSBCommand.COLA.getByte()) {
                    java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(new byte[] { l_packet[LENGTH_FIRST_BYTE_POSITION],
                            l_packet[LENGTH_SECOND_BYTE_POSITION] });
                    // getShort reads the two bytes big-endian and signed. For example, 0x00 0x12
                    // gives 18, and any value of 0x8000 or more comes out negative.
                    l_length = bb.getShort();
                    // The length must cover at least the 8 framing bytes and must fit into len.
                    // Otherwise it is reset to 0, so nothing more is read and the packet is later
                    // rejected as too short.
                    if ((l_length < CSB_FRAMING_LENGTH) || (l_length > len)) {
                        LOG.severe("Invalid packet length " + l_length + " in header: " + Arrays.toString(l_packet));
                        l_length = 0;
                    }
                }

                // read the rest of the packet
                while (l_bytesRead < l_length) {

                    super.setRcvTimeout(TOO_LOW_INTERBYTE_TIMEOUT_TIMEOUT);

                    int l_addRead = super.read(l_buf, 0, len);

                    // A read that returns nothing within the 4000 ms timeout ends the collection
                    // early. The shorter packet is then zero-padded up to l_length by copyOfRange
                    // further down.
                    if (l_addRead == 0) {

                        System.out.println("No answer although there are some ("
                                + (l_length - l_bytesRead)
                                + ") bytes missing. Will exit and let the CSB retransmit do the stuff..");
                        break;

                    } else {
                        l_bytesRead += l_addRead;
                        l_packet = Arrays.copyOfRange(l_buf, 0, l_addRead);
                        // add the current byte stream to the buffer
                        l_packetBuffer.append(l_packet);
                    }
                }

                // Now copy the packet buffer for manipulation
                l_packetBuffer.copyInto(l_returnBuffer, 0, 0, Math.min(l_length, l_packetBuffer.getSize()));

            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            } finally {
                if (l_acquired) {
                    SEMAPHORE.release();
                }
            }

            // When nothing was read, 0 is returned before any ACK, FUL or CRC state is changed.
            if (0 == l_bytesRead) {
                return 0;
            }

            LOG.finest("Received packet: " + Arrays.toString(l_returnBuffer));

            byte[] l_packet = Arrays.copyOfRange(l_returnBuffer, 0, l_length);

            // Synchronized on the ACK queue: a NACK, FUL or wrong CRC16 marks the
            // last sent packet for retransmission, otherwise it is acknowledged.
            if ((l_packet.length < 2) || (l_packet[1] != CSBCommand.COLA.getByte())
                    || (l_packet[0] != m_busAddress)) {

                LOG.severe("Packet is to short or no 'C' or not for my bus address: " + Arrays.toString(l_packet));
                return 0;

            } else {

                synchronized (m_ackQueue) {
                    // On a NACK the sent telegram is moved from the ack queue into the
                    // retransmission slot. The emptied queue ends the worker's wait, and the NACK
                    // flag then makes the worker resend from that slot.
                    boolean l_isPacketACKSet = CSBUtility.isACK(l_packet[2]);

                    if (!l_isPacketACKSet) {
                        LOG.severe("Retrieved NACK: " + Arrays.toString(l_packet));
                        byte[] l_nackedPacket = (byte[]) m_ackQueue.remove();
                        m_isCurrentlyFUL = false;
                        m_isCurrentlyNACK = true;
                        m_isLastPacketWrongCRC16 = false;
                        m_packetToRetransmit = l_nackedPacket;
                        return 0;
                    }

                    boolean l_isPacketFULSet = CSBUtility.isFUL(l_packet[2]);

                    // On FUL the telegram is parked for retransmission. The worker then sleeps
                    // 2000 ms and resends in a loop until a later answer arrives that is not FUL,
                    // because only that clears the flag.
                    if (l_isPacketFULSet) {
                        LOG.severe("Retrieved FUL: " + Arrays.toString(l_packet));
                        byte[] l_fulPacket = (byte[]) m_ackQueue.remove();
                        m_isCurrentlyFUL = true;
                        m_isCurrentlyNACK = false;
                        m_isLastPacketWrongCRC16 = false;
                        m_packetToRetransmit = l_fulPacket;
                        return 0;
                    }

                    boolean l_isCRC16Correct = CSBUtility.isCRC16Correct(l_packet);

                    // A corrupted answer removes the telegram from the ack queue without any
                    // resend. The flag set here makes the next built telegram carry 0x00 in its
                    // third byte.
                    if (!l_isCRC16Correct) {
                        LOG.severe("Retrieved wrong CRC16: " + Arrays.toString(l_packet));
                        m_ackQueue.remove();
                        m_isCurrentlyFUL = false;
                        m_isCurrentlyNACK = false;
                        m_isLastPacketWrongCRC16 = true;
                        return 0;
                    }

                    // NACK, FUL or wrong CRC16 has not been set! set all indicators to false and clear the retransmission
                    // packet.
                    m_isCurrentlyNACK = false;
                    m_isCurrentlyFUL = false;
                    m_isLastPacketWrongCRC16 = false;
                    m_packetToRetransmit = null;

                    // Check if this packet comes from the same question or not
                    boolean l_isNewPacket = ColaSerialBusConnection.getLastRetrievedPacketNo() != l_packet[PACKET_NUMBER_BYTE_INDEX];

                    byte[] l_ackedPacked = (byte[]) m_ackQueue.remove();
                    LOG.finest("Removed " + Arrays.toString(l_ackedPacked) + " from ACK queue.");

                    // The -1 test lets the first answer through while no number has been stored
                    // yet. It also means that once -1 is the stored number, every answer is
                    // accepted, including a repeat of packet -1.
                    if (l_isNewPacket || ColaSerialBusConnection.getLastRetrievedPacketNo() == -1) {

                        synchronized (m_queue) {
                            // Set and hold the last packet count retrieved
                            ColaSerialBusConnection.setLastRetrievedPacketNo(l_packet[PACKET_NUMBER_BYTE_INDEX]);

                            // copy the payload to the outbuffer without the header and the trailing CRC16
                            System.arraycopy(l_packet, FIRST_PAYLOAD_BYTE_INDEX, buf, pos, l_packet.length
                                    - CSB_FRAMING_LENGTH);

                            // Get the payload size without the framing
                            int l_payloadRead = l_bytesRead - CSB_FRAMING_LENGTH;
                            // A non-empty answer sets the flag that keeps the worker from idling
                            // for the poll interval. The notify wakes it at once so it polls for
                            // more data.
                            if (l_payloadRead > 0) {
                                m_lastPacketWasNotEmpty = true;
                                m_queue.notify();
                            } else {
                                m_lastPacketWasNotEmpty = false;
                            }
                            return l_payloadRead;
                        }
                    } else {
                        m_lastPacketWasNotEmpty = false;
                        return 0;
                    }

                }

            }

        }

        /**
         * <p>
         * See {@link SerInputStream#read()}.
         * </p>
         * <p>
         * <b>Note:</b> reads a whole CSB packet into a temporary buffer and returns its payload size, not a data
         * byte.
         * </p>
         */
        public int read() throws IOException {

            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "read()");
            }

            if (!isConnected()) {
                throw new IOException("Port closed.");
            }

            // create temporary buffer for the CSB data
            return readInternally(new byte[BUFFER_SIZE], 0, BUFFER_SIZE);
        }

        /**
         * <p>
         * See {@link SerInputStream#read(byte[], int, int)}.
         * </p>
         * <p>
         * <b>Note:</b> the contract is not obeyed here, there is no guarantee about how many bytes actually have been
         * read (to the expected buffer) - leave it to the layers above taking care of correct telegram handling (e.g.
         * the CoLa-Mechanism)
         * </p>
         */
        public int read(byte[] buf, int pos, int len) throws IOException {

            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "read(byte[] buf, int pos, int len)");
            }

            if (!isConnected()) {
                throw new IOException("Port closed.");
            }

            return readInternally(buf, pos, len);
        }
    }

    /**
     * Increments the package counter and returns the new value.
     * 
     * @return The current number of the packet
     */
    private static synchronized byte getNextPacketCount() {
        // The counter is pre-incremented, so the first telegram carries 1. It is a byte, so after
        // 127 it wraps to -128 and continues up through -1 and 0. It is static and therefore
        // shared by every connection in the JVM.
        return ++ColaSerialBusConnection.ms_packetCount;
    }

    /**
     * Returns the last retrieved package number.
     * 
     * @return Last retrieved package number.
     */
    private static synchronized byte getLastRetrievedPacketNo() {
        return ColaSerialBusConnection.ms_lastRetrievedPacketNo;
    }

    /**
     * Sets the last retrieved packet number.
     * 
     * @param no
     *            the packet no.
     */
    private static synchronized void setLastRetrievedPacketNo(byte no) {
        ColaSerialBusConnection.ms_lastRetrievedPacketNo = no;
    }
}
