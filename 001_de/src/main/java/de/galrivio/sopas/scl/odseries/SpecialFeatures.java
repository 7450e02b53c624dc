/*
 * Wraps another IODNapiServer and serves a few requests itself: measurement recording, the three
 * light distribution reads and the firmware version read. It answers these by sending
 * STX/ETX-framed text commands straight over the packet connection, and forwards every other
 * request to the delegate. Each of these operations terminates the delegate and registers a
 * PacketListener that captures device bytes. It then sends commands and waits on a sync object
 * until a reply comes or the wait times out. Afterwards it removes the listener and initializes
 * the delegate again with the stored client, connection, worker and firmware version. Replies
 * reach the client as length-prefixed quoted strings, queued on the response worker.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.ITimer;
import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public final class SpecialFeatures implements IODNapiServer {
    private static final String VERSION_AMP_SOFT = "VERSION AMP_SOFT";
    /**
     * Method identifier for the timed recording; it is matched both on invocation, which starts
     * the recording, and on termination, which stops it.
     */
    static final ItemIdentifier MEAS_IDENTIFIER  = ItemIdentifier.createInstance("MEASURE:MEASURE_READOUT");
    
    private static final Logger LOG = Logger.getLogger(SpecialFeatures.class.getName());

    /**
     * A recording result is split into flex strings of at most this many bytes each; with the
     * block limit below, the largest result is 8192 * 1024 = 8,388,608 bytes.
     */
    private static final int MEAS_MAX_BLOCKSIZE = 8192;
    private static final int MEAS_MAX_NUMBER_OF_BLOCKS = 1024;

    private static final ItemIdentifier DISTRIBUTION_A_IDENTIFIER = ItemIdentifier.createInstance("MEASURE:LIGHT_DISTRIBUTION_A");
    private static final ItemIdentifier DISTRIBUTION_B_IDENTIFIER = ItemIdentifier.createInstance("MEASURE:LIGHT_DISTRIBUTION_B");
    private static final ItemIdentifier DISTRIBUTION_C_IDENTIFIER = ItemIdentifier.createInstance("MEASURE:LIGHT_DISTRIBUTION_C");

    static final ItemIdentifier FIRMWARE_VERSION_IDENTIFIER = ItemIdentifier.createInstance("FirmwareVersion");
    
    /**
     * Passed to every safeWait, so each command waits at most this long for its reply before the
     * sequence goes on anyway.
     */
    private static final long TIMEOUT = 200;
    
    /**
     * A regular expression for String.split, so the colon is escaped.
     */
    private static final String ARG_DELIMITER = "\\:";
    private static final byte QUOTE = '"';
    private static final byte BLANK = ' ';
    private static final byte LF    = '\n';
    private static final byte CR    = '\r';
    
    protected static final int MAX_RECORDING_RESULT_SIZE = 8000000;
    
    private static final RecycleBin BIN = RecycleBin.getInstance(0);

    /**
     * Receives every request this class does not handle, and is terminated and re-initialized
     * around each operation that talks to the device directly.
     */
    private final IODNapiServer m_delegate;
    /**
     * Notified by PacketListener on every ETX byte; waiters take its lock before sending, so a
     * reply that ends quickly cannot notify before the wait has begun.
     */
    private final SafeSync m_receivedETXSync = new SafeSync();
    private final ITimer m_timer;
    private Napi4Client m_client;
    private IPacketConnection m_packetConnection;
    private ResponseWorker m_responseWorker;
    private PacketListener m_packetListener;
    /**
     * Shared between listener callbacks and the response worker, so every read and reset is done
     * while holding its own monitor.
     */
    private final ByteBuffer m_recordedData = new ByteBuffer();

    /** The firmware version given to initialize, passed on to the delegate. */
    private String m_fwVersion;
    
    /**
     * Uses a NaturalTimer, which runs the scheduled recording stop on a java.util.Timer thread.
     */
    public SpecialFeatures(IODNapiServer delegate) {
        m_delegate = delegate;
        m_timer = new NaturalTimer();
    }

    /**
     * Lets the caller supply the ITimer that drives the end of a recording.
     */
    SpecialFeatures(IODNapiServer delegate, ITimer timer) {
        m_delegate = delegate;
        m_timer = timer;
    }
    
    /**
     * Stores the connection state that all later requests and the delegate re-initializations use,
     * so it must run before any request.
     */
    public synchronized void initialize(INapi4Client client, IPacketConnection packetConnection, ResponseWorker responseWorker,
            String fwVersion) {
        m_fwVersion = fwVersion;
        // The delegate gets the wrapping client rather than the raw one.
        m_client = new Napi4Client(client);
        m_packetConnection = packetConnection;
        m_responseWorker = responseWorker;
        try {
            // Stops any measurement still running on the device and pauses 100 ms before the
            // delegate starts. A send failure is only printed and an interrupt is only re-flagged,
            // so the delegate is initialized in every case.
            m_packetConnection.sendPacket(frame("MEASURE STOP"));
            Thread.sleep(100);
        }
        catch (final IOException e) {
            System.err.println(e);
        }
        catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        m_delegate.initialize(m_client, m_packetConnection, m_responseWorker, m_fwVersion);
    }
    
    /**
     * Fields are cleared in finally even if the delegate throws. Queued responses check m_client
     * or m_responseWorker for null under this object's lock, so they skip their work after
     * termination.
     */
    public synchronized void terminate() {
        try {
            m_delegate.terminate();
        }
        finally {
            m_client = null;
            m_packetConnection = null;
            m_responseWorker = null;
        }
    }
    
    /**
     * Recording start and the three light distribution reads are handled here, and everything else
     * goes to the delegate. An IOException while starting is reported as a ConnectException.
     */
    public void methodInvocationRequest(ItemIdentifier methodIdentifier, ByteBuffer data) throws Napi4Exception {
        if (methodIdentifier.matches(MEAS_IDENTIFIER)) {
            try {
                startRecording(data);
            }
            catch (final IOException e) {
                throw new ConnectException(null, e);
            }
        }
        else if (   methodIdentifier.matches(DISTRIBUTION_A_IDENTIFIER)
                 || methodIdentifier.matches(DISTRIBUTION_B_IDENTIFIER)
                 || methodIdentifier.matches(DISTRIBUTION_C_IDENTIFIER)) {
            readLightDistribution(methodIdentifier);
        }
        else {
            m_delegate.methodInvocationRequest(methodIdentifier, data);
        }
    }
    
    /**
     * Ending the measurement method stops the recording now and queues the terminate response on
     * the worker.
     */
    public void terminateMethodRequest(ItemIdentifier methodIdentifier) throws Napi4Exception {
        if (methodIdentifier.matches(MEAS_IDENTIFIER)) {
            try {
                stopRecording();
            }
            catch (final IOException e) {
                throw new ConnectException(null, e);
            }
            m_responseWorker.enqueue(new Runnable() {
                @Override
                public void run() {
                    // Locks on the outer object, the same lock terminate holds, so the client
                    // cannot be cleared between the null check and the call.
                    synchronized (SpecialFeatures.this) {
                        if (m_client != null) {
                            m_client.terminateMethodResponse(MEAS_IDENTIFIER);
                        }
                    }
                }
            });
        }
        else {
            m_delegate.terminateMethodRequest(methodIdentifier);
        }
    }

    /**
     * Only FirmwareVersion is read from the device here, and every other variable is read by the
     * delegate.
     */
    public void readVariableRequest(ItemIdentifier variableIdentifier) throws Napi4Exception {
        if (FIRMWARE_VERSION_IDENTIFIER.matches(variableIdentifier)) {
            readFirmwareVersion();
        }
        else {
            m_delegate.readVariableRequest(variableIdentifier);
        }
    }

    public void writeVariableRequest(ItemIdentifier variableIdentifier, ByteBuffer data) throws Napi4Exception {
        m_delegate.writeVariableRequest(variableIdentifier, data);
    }

    public void setEventStateRequest(ItemIdentifier eventIdentifier, ByteBuffer data) throws Napi4Exception {
        m_delegate.setEventStateRequest(eventIdentifier, data);
    }

    public void pollAsyncRequest() throws Napi4Exception {
        m_delegate.pollAsyncRequest();
    }
    
    /**
     * Expects args to be a blank, a quote, three colon-separated fields and a closing quote. For
     * example ` "X:1000:5"` has size 11, and copying 8 bytes from offset 2 gives X:1000:5. The
     * split yields X for START_, 1000 as the stop delay and 5 for RATE.
     */
    private void startRecording(final ByteBuffer args) throws IOException {
        final byte[] l_buf = new byte[args.getSize() - 3]; // -3: quotes and blank
        args.copyInto(l_buf, 2, 0, l_buf.length); // +2: quotes and blank
        final String[] l_args = new String(l_buf).split(ARG_DELIMITER);
        // Any field count other than three throws, before the delegate or the connection is
        // touched.
        if (l_args.length != 3) {
            throw new IllegalArgumentException("Invalid arguments: " + args);
        }
        final int l_delay = Integer.parseInt(l_args[1]);
        synchronized (m_recordedData) {
            // Clears the previous result before the new listener can add bytes.
            m_recordedData.reset();
        }
        // The delegate stays terminated for the whole recording and is initialized again in
        // stopRecording.
        m_delegate.terminate();
        final SafeSync l_sync = new SafeSync();
        // Notifies its sync on any incoming data chunk, so each of the three setup commands waits
        // only until the device sends something back, or until TIMEOUT.
        final ReportAndDontCareListener l_reportAndDontCareListener = new ReportAndDontCareListener(l_sync);
        m_packetConnection.addPacketConnectionListener(l_reportAndDontCareListener);
        m_packetListener = new PacketListener() {
            @Override
            protected void receiveByte(final byte b, final boolean insideFrame) {
                if (!insideFrame) {
                    synchronized (m_recordedData) {
                        m_recordedData.append(b == LF ? BLANK : b);
                    }
                }
            }
        };
        m_packetConnection.addPacketConnectionListener(m_packetListener);
        try {
            synchronized (l_sync) {
                m_packetConnection.sendPacket(frame("MEASURE SIZE 0"));
                l_sync.safeWait(TIMEOUT);
                m_packetConnection.sendPacket(frame("MEASURE RATE " + l_args[2]));
                l_sync.safeWait(TIMEOUT);
                m_packetConnection.sendPacket(frame("MEASURE START_" + l_args[0]));
                l_sync.safeWait(TIMEOUT);
            }
        }
        catch (final InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        finally {
            // Only the setup listener is removed here; the recording listener stays until
            // stopRecording removes it.
            m_packetConnection.removePacketConnectionListener(l_reportAndDontCareListener);
        }
        // A fresh timer is initialized for each recording, so the StopMeasureTask fires once after
        // the parsed delay.
        synchronized (m_timer) {
            m_timer.initialize();
            m_timer.schedule(new StopMeasureTask(), l_delay);
        }
    }
    
    /**
     * Called both when the client ends the method and from StopMeasureTask, and it is synchronized
     * so it cannot run at the same time as initialize or terminate.
     */
    private synchronized void stopRecording() throws IOException {
        synchronized (m_timer) {
            m_timer.terminate();
        }
        // After terminate the connection is null, so only the timer is stopped.
        if (m_packetConnection == null) {
            return;
        }
        m_packetConnection.sendPacket(frame("MEASURE STOP"));
        m_packetConnection.removePacketConnectionListener(m_packetListener);
        m_delegate.initialize(m_client, m_packetConnection, m_responseWorker, m_fwVersion);
    }
    
    /**
     * Sends VERSION AMP_SOFT and collects the bytes inside the reply frame until ETX or TIMEOUT.
     * The delegate is always re-initialized afterwards, whatever the outcome.
     */
    private void readFirmwareVersion() throws ConnectException {
        try {
            final ByteBuffer l_receivedBytes = new ByteBuffer();
            try {
                m_delegate.terminate();
                m_packetListener = new PacketListener() {   
                    @Override
                    protected void receiveByte(final byte b, final boolean insideFrame) {
                        if (insideFrame) {
                            synchronized (l_receivedBytes) {
                                LOG.finest("Received byte to FW version request: " + b);
                                l_receivedBytes.append(b);
                            }
                        }
                    }
                };
                m_packetConnection.addPacketConnectionListener(m_packetListener);
                synchronized (m_receivedETXSync) {
                    m_packetConnection.sendPacket(frame(VERSION_AMP_SOFT));
                    m_receivedETXSync.safeWait(TIMEOUT);
                }
            }
            finally {
                m_packetConnection.removePacketConnectionListener(m_packetListener);
                m_delegate.initialize(m_client, m_packetConnection, m_responseWorker, m_fwVersion);
            }
            // With no reply, nothing is sent back to the client for this read.
            if (l_receivedBytes.getSize() <= 0) {
                // assume that received was skipped, because response did not arrive
                return;
            }
            final byte l_dst[] = new byte[l_receivedBytes.getSize()];
            l_receivedBytes.copyInto(l_dst, 0, 0, l_receivedBytes.getSize());
            // A reply equal to the command text is treated as an echo, and no value is returned.
            if (VERSION_AMP_SOFT.equals(new String(l_dst))) {
                LOG.severe("Got echo to FW version request, will skip the port");
                return;
            }
            // The worker sends the collected bytes as a flex string; for a reply of V1.2 the
            // payload is ` 4 "V1.2"`.
            m_responseWorker.enqueue(new Runnable() {
                public void run() {
                    final ByteBuffer l_ret = new ByteBuffer();
                    synchronized (l_receivedBytes) {
                        buildFlexString(l_receivedBytes, l_ret, 0, l_receivedBytes.getSize());
                    }
                    m_client.readVariableResponse(FIRMWARE_VERSION_IDENTIFIER, l_ret);
                }
            });
        }
        catch (final IOException ex) {
            throw new ConnectException(null, ex);
        }
        catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Switches the device head to the requested light mode and records four measurement replies
     * into m_recordedData, separated by blanks. Afterwards it switches the head back to measure
     * mode and re-initializes the delegate, even if a send fails.
     */
    private void readLightDistribution(final ItemIdentifier identifier) throws ConnectException {
        try {
            try {
                m_delegate.terminate();
                synchronized (m_receivedETXSync) {
                    // Takes the identifier's last character as the mode letter, so
                    // MEASURE:LIGHT_DISTRIBUTION_B sends HEAD OPERATION LIGHT_B.
                    final char l_prefix = identifier.getName().charAt(identifier.getName().length() - 1);
                    m_packetConnection.sendPacket(frame("HEAD OPERATION LIGHT_" + l_prefix));
                    m_receivedETXSync.safeWait(TIMEOUT);
                }
                // Unlike the recording listener, this one keeps bytes inside frames and turns CR
                // into a blank.
                m_packetListener = new PacketListener() {
                    @Override
                    protected void receiveByte(final byte b, final boolean insideFrame) {
                        if (insideFrame) {
                            synchronized (m_recordedData) {
                                m_recordedData.append(b == CR ? BLANK : b); // line separator must be blank
                            }
                        }
                    }
                };
                m_packetConnection.addPacketConnectionListener(m_packetListener);
                synchronized (m_recordedData) {
                    m_recordedData.reset();
                }
                synchronized (m_receivedETXSync) {
                    m_packetConnection.sendPacket(frame("MEASURE LIGHT_C0"));
                    m_receivedETXSync.safeWait(TIMEOUT);
                }
                // Each blank keeps the next reply apart from the previous one in the result.
                m_recordedData.append(BLANK);
                synchronized (m_receivedETXSync) {
                    m_packetConnection.sendPacket(frame("MEASURE LIGHT_C1"));
                    m_receivedETXSync.safeWait(TIMEOUT);
                }
                m_recordedData.append(BLANK);
                synchronized (m_receivedETXSync) {
                    m_packetConnection.sendPacket(frame("MEASURE LIGHT_TH"));
                    m_receivedETXSync.safeWait(TIMEOUT);
                }
                m_recordedData.append(BLANK);
                synchronized (m_receivedETXSync) {
                    m_packetConnection.sendPacket(frame("MEASURE LIGHT"));
                    m_receivedETXSync.safeWait(TIMEOUT);
                }
                // The result is built later on the worker thread from the shared m_recordedData.
                m_responseWorker.enqueue(new Runnable() {
                    public void run() {
                        returnMethodResultAsFlexString(identifier);
                    }
                });
            }
            finally {
                m_packetConnection.removePacketConnectionListener(m_packetListener);
                synchronized (m_receivedETXSync) {
                    m_packetConnection.sendPacket(frame("HEAD OPERATION MEASURE"));
                    m_receivedETXSync.safeWait(TIMEOUT);
                }
                m_delegate.initialize(m_client, m_packetConnection, m_responseWorker, m_fwVersion);
            }
        }
        catch (final IOException ex) {
            throw new ConnectException(null, ex);
        }
        catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Borrows a buffer from the recycle bin and returns it in finally, even if sending the result
     * throws.
     */
    private void returnMethodResultAsFlexString(final ItemIdentifier identifier) {
        final ByteBuffer l_buf = (ByteBuffer) BIN.getObject();
        try {
            synchronized (m_recordedData) {
                buildFlexString(m_recordedData, l_buf, 0, m_recordedData.getSize());
            }
            m_client.methodResultRequest(identifier, l_buf);
        }
        finally {
            BIN.putObject(l_buf);
        }
    }
    
    /**
     * Appends a blank, the decimal length, a blank, then the bytes in quotes. Copying 5 bytes of
     * ab cd gives ` 5 "ab cd"`; the length is always the byte count passed in, not the content.
     */
    private static void buildFlexString(final ByteBuffer src, final ByteBuffer dst, final int srcOffset, final int length) {
        dst.append(BLANK);
        dst.append(Integer.toString(length).getBytes());
        dst.append(BLANK);
        dst.append(QUOTE);
        dst.append(src, srcOffset, length);
        dst.append(QUOTE);
    }

    // frames the command with STX (2) and ETX (3)
    private static ByteBuffer frame(final String s) {
        return new ByteBuffer().append((byte) 2).append(s.getBytes()).append((byte) 3);
    }

    
    /**
     * Hands the delegate's responses through to the real client unchanged, while the remote
     * network and device-info operations throw UnsupportedOperationException.
     */
    private final class Napi4Client implements INapi4Client {
        private final INapi4Client m_internalDelegate;

        Napi4Client(final INapi4Client delegate) {
            m_internalDelegate = delegate;
        }

        public void readVariableResponse(ItemIdentifier variableIdentifier, ByteBuffer data) {
            m_internalDelegate.readVariableResponse(variableIdentifier, data);            
        }

        public void writeVariableResponse(ItemIdentifier variableIdentifier) {
            m_internalDelegate.writeVariableResponse(variableIdentifier);            
        }

        public void methodInvocationResponse(ItemIdentifier methodIdentifier) {
            m_internalDelegate.methodInvocationResponse(methodIdentifier);                        
        }

        public void methodResultRequest(ItemIdentifier methodIdentifier, ByteBuffer data) {
            m_internalDelegate.methodResultRequest(methodIdentifier, data);
        }
                
        public void terminateMethodResponse(ItemIdentifier methodIdentifier) {
            m_internalDelegate.terminateMethodResponse(methodIdentifier);
        }
            
        public void pollAsyncNegativeResponse() {
            m_internalDelegate.pollAsyncNegativeResponse();
        }

        public void setEventRequest(ItemIdentifier eventIdentifier, ByteBuffer data) {
            m_internalDelegate.setEventRequest(eventIdentifier, data);
        }

        public void setEventStateResponse(ItemIdentifier eventIdentifier, ByteBuffer data) {
            m_internalDelegate.setEventStateResponse(eventIdentifier, data);
        }

        public void errorResponse(int errorCode) {
            m_internalDelegate.errorResponse(errorCode);
        }

        public void reportCommunicationError(String message, Throwable cause) {
            m_internalDelegate.reportCommunicationError(message, cause);
        }
            
        public void remoteScanResponse(final ByteBuffer data) {
            throw new UnsupportedOperationException("RemoteScan is not permitted in ODSeries");
        }

        public void remoteScanAck() {
            throw new UnsupportedOperationException("RemoteScan is not permitted in ODSeries");
        }

        public void joinNetworkResponse(ByteBuffer data) {
            throw new UnsupportedOperationException("Join Network is not permitted in ODSeries");
        }
            
        public void remoteFindMeAck() {
            throw new UnsupportedOperationException("Remote FindMe is not permitted in ODSeries");
        }

        public void remoteFindMeResponse(ByteBuffer data) {
            throw new UnsupportedOperationException("Remote FindMe is not permitted in ODSeries");
        }

        public void remoteSetNetworkAddressAck() {
            throw new UnsupportedOperationException("Remote SetNetworkAddress is not permitted in ODSeries");
        }

        public void remoteSetNetworkAddressResponse(ByteBuffer data) {
            throw new UnsupportedOperationException("Remote SetNetworkAddress is not permitted in ODSeries");
        }

        public void deviceInfoResponse(ByteBuffer data) {
            throw new UnsupportedOperationException("Retrieve DeviceInfo is not permitted in ODSeries");
        }
    }
    
    /**
     * Tracks framing across calls, since m_insideFrame persists between data chunks and a frame
     * may arrive split over several chunks. STX and ETX are consumed here and never passed to
     * receiveByte.
     */
    private abstract class PacketListener extends PacketConnectionListener {
        private boolean m_insideFrame = false;
        
        @Override
        public void receivingRawData(final ByteBuffer data) {
            for (int i = 0; i < data.getSize(); i++) {
                final byte l_byte = data.getByteAt(i);
                if (l_byte == 2) { // STX
                    m_insideFrame = true;
                }
                else if (l_byte == 3) { // ETX
                    m_insideFrame = false;
                    synchronized (m_receivedETXSync) {
                        // Each ETX wakes a thread waiting on m_receivedETXSync, which ends one
                        // command's wait.
                        m_receivedETXSync.safeNotify();
                    }
                }
                else {
                    receiveByte(l_byte, m_insideFrame);
                }
            }
        }
        
        protected abstract void receiveByte(final byte b, final boolean insideFrame);
    }
    
    /**
     * Ignores the contents of the data and only signals that some bytes arrived.
     */
    private static final class ReportAndDontCareListener extends PacketConnectionListener {
        private final SafeSync m_sync;
        ReportAndDontCareListener(final SafeSync sync) {
            m_sync = sync;
        }
        
        @Override
        public void receivingRawData(final ByteBuffer data) {
            synchronized (m_sync) {
                m_sync.safeNotify();
            }
        }
    }
    
    /**
     * Adapts java.util.Timer to ITimer. initialize creates a new Timer each time, because a
     * cancelled Timer cannot schedule again.
     */
    private final class NaturalTimer implements ITimer {
        private Timer m_internalDelegate = null;
        
        public void initialize() {
            m_internalDelegate = new Timer();
        }
        
        /**
         * terminate must follow an initialize, because it dereferences the Timer.
         */
        public void terminate() {
            m_internalDelegate.cancel();
            m_internalDelegate = null;
        }
        
        public void schedule(final TimerTask task, final long delay) {
            m_internalDelegate.schedule(task,  delay);
        }
    }
    
    /**
     * Runs on the timer thread when the recording delay expires. It stops the recording and queues
     * either the result or an error response on the worker.
     */
    private final class StopMeasureTask extends TimerTask {
        public void run() {
            Runnable l_response = null;
            try {
                // stopRecording cancels this timer from inside its own task; java.util.Timer
                // allows that and lets the running task finish.
                stopRecording();
                l_response = new Runnable() {
                    public void run() {
                        final ByteBuffer l_buf = (ByteBuffer) BIN.getObject();
                        try {
                            synchronized (m_recordedData) {
                                // Rounds up to whole blocks, so 20000 recorded bytes give (20000 +
                                // 8191) / 8192 = 3 blocks of 8192, 8192 and 3616 bytes.
                                final int l_numberOfBlocks = (m_recordedData.getSize() + MEAS_MAX_BLOCKSIZE - 1) / MEAS_MAX_BLOCKSIZE; 
                                // Above 1024 blocks the client gets error code 7 instead of data,
                                // and the early return still recycles the buffer through finally.
                                if (l_numberOfBlocks > MEAS_MAX_NUMBER_OF_BLOCKS) {
                                    m_client.errorResponse(7);
                                    return;
                                }
                                // The result is a blank and the block count, followed by one flex
                                // string per block; 0 recorded bytes give just ` 0`.
                                l_buf.append(BLANK);
                                l_buf.append(Integer.toString(l_numberOfBlocks).getBytes());
                                for (int i = 0; i < l_numberOfBlocks; i++) {
                                    final int l_srcOffset = i * MEAS_MAX_BLOCKSIZE;
                                    final int l_sizeOfBlock = Math.min(MEAS_MAX_BLOCKSIZE, m_recordedData.getSize() - l_srcOffset);
                                    buildFlexString(m_recordedData, l_buf, l_srcOffset, l_sizeOfBlock);
                                }
                            }
                            m_client.methodResultRequest(MEAS_IDENTIFIER, l_buf);
                        }
                        finally {
                            BIN.putObject(l_buf);
                        }
                    }
                };
            }
            catch (final IOException e) {
                l_response = new Runnable() {
                    public void run() {
                        // A send failure while stopping is reported as error code 6.
                        m_client.errorResponse(6);
                    }                    
                };
            }
            finally {
                synchronized (SpecialFeatures.this) {
                    // After terminate the worker is null, so no response is queued.
                    if (m_responseWorker != null) {
                        m_responseWorker.enqueue(l_response);
                    }
                }
            }
        }
    }
}
