/*
 * Drives one IO-Link device on port 0 of a TMG box through static IoLinkMaster2 calls, all keyed
 * by one native handle. open() creates the handle and starts an event-polling thread. It then
 * waits through the restart, preoperate and operate phases, which the event thread reports by
 * setting three shared ready flags. Once open, read and write send acyclic parameter requests, and
 * an optional worker thread polls cyclic process data and hands it to the connection listener.
 * Data that is read, written, polled or received as events is also copied to any registered
 * communication listeners, and close() stops the worker, then the event thread, then destroys the
 * handle.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.tmg.IoLinkMaster2;
import de.galrivio.iolink.tmg.v2.Command;
import de.galrivio.iolink.tmg.v2.InfoEx;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.Mode;
import de.galrivio.iolink.tmg.v2.ReadEventResult;
import de.galrivio.iolink.tmg.v2.ReadRequestResult;
import de.galrivio.iolink.tmg.v2.ReadResult;
import de.galrivio.iolink.tmg.v2.SensorStatusEx;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.iolink.tmg.v2.WriteRequestResult;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TmgBoxConnection implements IIoLinkConnection {

    private static final Logger LOG = Logger.getLogger(TmgBoxConnection.class.getName());

    /**
     * Milliseconds the process-data worker sleeps after each poll, unless it is changed through
     * setProcessDataPollDelay.
     */
    private static final int DEFAULT_PROCESS_DATA_POLL_DELAY = 100;
    private static final int DEFAULT_RETRY_ATTEMPTS = 3;
    /**
     * Base of the growing pause in isDeviceConnected: attempt n sleeps 2 × n × 100 ms, so the four
     * attempts sleep 200, 400, 600 and 800 ms.
     */
    private static final long RECONNECT_SLEEP_TICK = 100L;
    /**
     * Milliseconds the event thread sleeps before each readEvent drain.
     */
    private static final int EVENT_POLL_INTERVALL = 20;
    /**
     * Tick of the preop and device-ready waits; with DEFAULT_WAITING_CYCLES = 500 each wait lasts
     * at least 500 × 10 ms = 5 s before it gives up.
     */
    private static final int WAITINGTICK = 10;
    private static final int DEFAULT_WAITING_CYCLES = 500;
    /**
     * Every master call in this class addresses this one port.
     */
    private static final int PORT = 0;
    /**
     * open() runs its loop while the failure count is at most 3, so it makes up to 4 attempts.
     */
    private static final int MAX_OPEN_RETRIES = 3;

    private final ConnectionId m_connectionId;
    /**
     * Reused by every read(); read copies only the reported byte count out of it before returning.
     */
    private final byte[]       m_readBuffer;
    /**
     * Handed to the listener as is and overwritten by the next poll.
     */
    private final byte[]       m_processDataBuffer;
    /**
     * Set by IoLinkMaster2.create in open(), reset to 0 by close(), and read by the event thread
     * and the process-data worker.
     */
    private int                  m_handle;
    /**
     * Non-null exactly while process data polling is enabled.
     */
    private ProcessDataWorker    m_processDataWorker;

    private int              m_processDataPollDelay = DEFAULT_PROCESS_DATA_POLL_DELAY;
    private int              m_retryAttempts        = DEFAULT_RETRY_ATTEMPTS;
    private Thread           m_eventThread;
    private String           m_boxVersion;
    private MasterInfo       m_masterInfo;

    /**
     * Set from the event thread (and m_preoperateReady also by checkForPreop), cleared by
     * resetFlags; open() waits on them.
     */
    private boolean m_deviceReady;
    private boolean m_restartReady;
    private boolean m_preoperateReady;

    private IIoLinkConnectionListener                m_ioLinkConnectionListener;
    private Set<IIoLinkCommunicationListener>        m_listeners;

    /**
     * Returns one TMG_BOX id for each string the library reports, or an empty list when none is
     * found.
     */
    public static List<ConnectionId> findConnectionIds() {
        List<ConnectionId> l_connectionIds = new ArrayList<ConnectionId>();
        String[] tmgBoxes = IoLinkMaster2.findTMGBoxes();
        for (String l_comPort : tmgBoxes) {
            l_connectionIds.add(new ConnectionId(ConnectionType.TMG_BOX, l_comPort));
        }
        return l_connectionIds;
    }

    /**
     * Only stores settings and allocates buffers; nothing talks to the box until open().
     */
    public TmgBoxConnection(ConnectionId connectionId, String boxVersion, MasterInfo info) {
        m_connectionId      = connectionId;
        m_boxVersion        = boxVersion;
        m_masterInfo        = info;
        m_readBuffer        = new byte[256];
        m_processDataBuffer = new byte[256];
        m_listeners         = new HashSet<IIoLinkCommunicationListener>();
    }

    @Override
    public String getBoxVersion() {
        return m_boxVersion;
    }

    @Override
    public ConnectionId getConnectionId() {
        return m_connectionId;
    }

    /**
     * Only sets the interrupt status; the thread ends at its next sleep, so an event drain in
     * progress completes first.
     */
    private void stopReadingEvents() {
        if (m_eventThread != null) {
            m_eventThread.interrupt();
        }
    }

    private void startReadingEvents() {
        m_eventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps, then drains all pending events.
                while (true) {
                    try {
                        Thread.sleep(EVENT_POLL_INTERVALL);
                    } catch (InterruptedException e) {
                        LOG.info("Event reading thread interrupted");
                        Thread.currentThread().interrupt();
                        break;
                    }
                    try {
                        ReadEventResult l_readEvent = IoLinkMaster2.readEvent(m_handle);
                        // Keeps reading while the sensor status reports further queued events.
                        while (l_readEvent != null) {
                            fireEventReceived(l_readEvent);
                            int l_eventCode = l_readEvent.getEventCode();
                            LOG.info(new StringBuilder().append("Event received. EventCode: ")
                                    .append(l_eventCode).toString());
                            switch (l_eventCode) {
                            // A port reset marks only the restart phase as reached.
                            case TmgBoxEvents.EVNT_CODE_P_RESET:
                                m_restartReady  = true;
                                m_preoperateReady = false;
                                m_deviceReady     = false;
                                break;

                            case TmgBoxEvents.EVNT_CODE_S_DEVICELOST:
                                // The device-lost condition going away is taken as the device
                                // being operational; this is the only place m_deviceReady becomes
                                // true, and checkForDeviceReady waits for it.
                                if (l_readEvent.getMode() == TmgBoxEvents.EVNT_MODE_GOING) {
                                    m_restartReady    = false;
                                    m_preoperateReady = false;
                                    m_deviceReady     = true;
                                } else if (l_readEvent.getMode() == TmgBoxEvents.EVNT_MODE_COMING) {
                                    LOG.warning("Received event for connection lost");
                                    m_restartReady    = false;
                                    m_preoperateReady = false;
                                    m_deviceReady     = false;
                                    if (getListener() != null) {
                                        getListener().onConnectionLost();
                                    }
                                }
                                break;

                            // Reaching preoperate ends the wait in checkForPreop.
                            case TmgBoxEvents.EVNT_CODE_M_PREOPERATE:
                                m_restartReady    = false;
                                m_preoperateReady = true;
                                m_deviceReady     = false;
                                break;

                            default:
                                // The qualifier is the sum of mode, instance and type, e.g. single
                                // 0x40 + data link 2 + warning 0x20 = 0x62.
                                int l_eventQualifier = l_readEvent.getMode()
                                                        + l_readEvent.getInstance()
                                                        + l_readEvent.getType();
                                if (m_ioLinkConnectionListener != null) {
                                    m_ioLinkConnectionListener.onEvent(new EventInfo(l_eventQualifier,
                                                                                     l_readEvent.getEventCode()));
                                }
                                break;
                            }
                            if (l_readEvent.getSensorStatusEx().hasEvents()) {
                                l_readEvent = IoLinkMaster2.readEvent(m_handle);
                            } else {
                                l_readEvent = null;
                            }
                        }
                    } catch (TmgException e) {
                        LOG.fine(new StringBuilder().append("Exception while reading events: ")
                                .append(e.getMessage())
                                .append(". ErrorValue: ")
                                .append(e.getErrorValue()).toString());
                        break;
                    }
                }
            }
        }, "IOLink Event Thread");
        // Daemon, so this thread does not keep the JVM alive.
        m_eventThread.setDaemon(true);
        m_eventThread.start();
    }

    @Override
    public void open() throws IOException {
        int l_retries = 0;
        while (l_retries <= MAX_OPEN_RETRIES)
        {
            try {
                // Cleared first so that states from a previous attempt cannot satisfy this
                // attempt's waits.
                resetFlags();
                m_handle = IoLinkMaster2.create(m_connectionId.getConnectionString());
                // Started before the restart so that the reset, preoperate and device-lost events
                // it triggers are caught.
                startReadingEvents();
                restartBox(DEFAULT_WAITING_CYCLES);
                checkForPreop(DEFAULT_WAITING_CYCLES);
                // OPERATE is sent once the preoperate state is reached; checkForDeviceReady keeps
                // resending it.
                IoLinkMaster2.setCommand(m_handle, PORT, Command.OPERATE);
                checkForDeviceReady(DEFAULT_WAITING_CYCLES);
                break;
            } catch (TmgException e) {
                // A library error costs one attempt: this attempt's event thread and handle are
                // torn down, a failing destroy is ignored, and the loop tries again.
                l_retries++;
                stopReadingEvents();
                resetFlags();
                try {
                    IoLinkMaster2.destroy(m_handle);
                } catch (TmgException e1) {
                }
            } catch (InterruptedException e) {
                // Interruption is not retried; the interrupt status is restored and the failure is
                // reported as InterruptedIOException.
                stopReadingEvents();
                resetFlags();
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while opening IOLink device");
            } catch (IOException l_e) {
                // A wait timeout from the check methods ends open() at once, without another
                // attempt.
                stopReadingEvents();
                resetFlags();
                throw l_e;
            }
        }
        // Reached only after the fourth library error.
        if (l_retries > MAX_OPEN_RETRIES){

            throw new IOException("Could not open IOLink device");
        }
    }

    /**
     * Only the event thread can end this wait; each 10 ms tick polls the mode and resends OPERATE,
     * for up to waitingCycles ticks. The log shows ticks × 10 ms, e.g. 37 ticks are logged as 370
     * ms.
     */
    private void checkForDeviceReady(int waitingCycles) throws InterruptedException, IOException, TmgException
    {
        int l_readyCount = 0;
        while (!m_deviceReady && l_readyCount < waitingCycles)
        {
            IoLinkMaster2.getModeEx(m_handle,PORT,false);
            Thread.sleep(TmgBoxConnection.WAITINGTICK);
            IoLinkMaster2.setCommand(m_handle, PORT, Command.OPERATE);
            l_readyCount++;
        }
        if (!m_deviceReady){
            throw new IOException("Could not connect to IOLink device because the event for OperateState didn't arrive");
        }
        LOG.info(new StringBuilder().append("Waiting for device ready took: ")
                        .append(l_readyCount * TmgBoxConnection.WAITINGTICK)
                        .append(" ms").toString());
    }

    /**
     * Succeeds when the event thread or the polled actual mode reports preoperate, or when the
     * device is already ready. Otherwise it throws after waitingCycles ticks of 10 ms.
     */
    private void checkForPreop(int waitingCycles) throws InterruptedException, IOException, TmgException {
        int l_preopCount = 0;
        while (!m_preoperateReady && !m_deviceReady && l_preopCount < waitingCycles) {
            InfoEx l_modeEx       = IoLinkMaster2.getModeEx(m_handle, PORT, false);
            Mode   l_currentState = l_modeEx.getActualMode();
            if (l_currentState == Mode.SM_MODE_IOLINK_PREOP) {
                m_preoperateReady = true;
            }
            Thread.sleep(TmgBoxConnection.WAITINGTICK);
            l_preopCount++;
        }
        if (!m_preoperateReady && !m_deviceReady){
            throw new IOException("Could not connect to IOLink device because the event for Preoperate didn't arrive");
        }
        LOG.info(new StringBuilder().append("Waiting for preop ready took: ")
                        .append(l_preopCount * TmgBoxConnection.WAITINGTICK)
                        .append(" ms").toString());
    }

    /**
     * From reset mode the port is switched into IO-Link mode, otherwise it is told to RESTART;
     * then it pauses waitingCycles sleeps of 1 ms each, at least 500 ms with the default, without
     * checking the outcome.
     */
    private void restartBox(int waitingCycles) throws TmgException, InterruptedException, IOException {
        InfoEx l_mode = IoLinkMaster2.getModeEx(m_handle, PORT, false);
        if (l_mode.getActualMode() == Mode.SM_MODE_RESET) {
            IoLinkMaster2.setIOLinkMode(m_handle, PORT);
        } else {
            IoLinkMaster2.setCommand(m_handle, PORT, Command.RESTART);
        }
        for (int i = 0; i < waitingCycles; i++) {
            Thread.sleep(1L);
        }
    }

    private void resetFlags() {
        m_deviceReady = false;
        m_preoperateReady = false;
        m_restartReady = false;
    }

    @Override
    public void close() throws IOException {
        try {
            // The worker is stopped and joined first, so no poll is still running when the handle
            // is destroyed.
            setProcessDataEnabled(false);
            stopReadingEvents();
            resetFlags();
            IoLinkMaster2.destroy(m_handle);
            m_handle = 0;
        } catch (TmgException e) {
            throw new IOException(e);
        }
    }

    @Override
    public byte[] read(int index, int subIndex) throws IoLinkError, IOException, InterruptedException {
        try {
            ReadRequestResult l_result = IoLinkMaster2.readReq(m_handle, PORT, index, subIndex, m_readBuffer);
            // A nonzero device error code becomes IoLinkError, carrying both error and additional
            // code.
            if (l_result.getErrorCode() != 0){
                String l_msg = MessageFormat.format("Error reading index {0} subindex {1} from device.", index, subIndex);
                throw new IoLinkError(l_msg, l_result.getErrorCode(), l_result.getAdditionalCode());
            }
            // Copies only the bytes read, because the shared buffer holds leftovers of earlier,
            // longer reads.
            byte[] l_readData = new byte[l_result.getBytesRead()];
            System.arraycopy(m_readBuffer, 0, l_readData, 0, l_result.getBytesRead());

            fireDataReceived(ContentType.DATA, l_readData);

            return l_readData;
        } catch (TmgException e) {
            // A library failure is treated as fatal: the connection is closed before the error is
            // rethrown.
            close();
            throw new IOException(e);
        }
    }

    @Override
    public void write(int index, int subIndex, byte[] data) throws IoLinkError, IOException, InterruptedException {
        try {
            WriteRequestResult l_result = IoLinkMaster2.writeReq(m_handle, PORT, index, subIndex, data, data.length);

            // Listeners are notified before the error code is checked, so a rejected write is
            // still reported as sent.
            fireDataSent(ContentType.DATA, data, data.length);

            if (l_result.getErrorCode() != 0){
                String l_msg = MessageFormat.format("Error writing index {0} subindex {1} to device.", index, subIndex);
                throw new IoLinkError(l_msg, l_result.getErrorCode(), l_result.getAdditionalCode());
            }
        } catch (TmgException e) {
            close();
            throw new IOException(e);
        }
    }

    @Override
    public void checkConnection() throws IOException {
        if ( isDeviceConnected() == false) {
            LOG.warning("Sensor was disconnected from Box.");
            throw new IOException("Disconnected!");
        }
    }

    @Override
    public boolean isProcessDataEnabled() {
        if (m_processDataWorker != null) {
            return true;
        }
        return false;
    }

    @Override
    public void setProcessDataEnabled(boolean enabled) {
        // Does nothing when the requested state is already in effect.
        if (isProcessDataEnabled() == enabled) {
            return;
        }
        if (enabled) {
            m_processDataWorker = new ProcessDataWorker();
            // Not a daemon, so an enabled worker keeps the JVM running until polling is disabled.
            m_processDataWorker.setDaemon(false);
            m_processDataWorker.start();
        } else {
            try {
                // The worker is stopped with its own flag rather than an interrupt; it exits after
                // its current poll and sleep.
                m_processDataWorker.m_interrupted.set(true);
                // When close() runs on the worker itself after a poll error, joining is skipped,
                // since a thread joining itself would wait forever.
                if (Thread.currentThread() != m_processDataWorker) {
                    m_processDataWorker.join();
                }
            } catch (InterruptedException e) {
                LOG.log(Level.WARNING, "Error joining to worker thread", e);
            }
            m_processDataWorker = null;
        }
    }

    @Override
    public int getProcessDataPollDelay() {
        return m_processDataPollDelay;
    }

    @Override
    public void setProcessDataPollDelay(int delayInMillis) {
        // Zero or a negative value makes the worker poll without any pause.
        m_processDataPollDelay = delayInMillis;
    }

    @Override
    public boolean isDeviceConnected() {
        try {
            int l_retryAttempts = 0;
            // Runs m_retryAttempts + 1 times: with 3, four status reads with sleeps totalling 2 s
            // before false is returned.
            while (l_retryAttempts <= m_retryAttempts) {
                l_retryAttempts++;
                LOG.info(new StringBuilder().append("Check if sensor is connected to ")
                                            .append(m_connectionId).append(" attempt #")
                                            .append(l_retryAttempts).append(" of ")
                                            .append(m_retryAttempts).toString());
                InfoEx          l_modeEx         = IoLinkMaster2.getModeEx(m_handle, PORT, true);
                SensorStatusEx l_sensorStatusEx = l_modeEx.getSensorStatusEx();
                // Only a known, connected state counts; an unknown state is retried like a
                // disconnected one.
                if (l_sensorStatusEx.isSensorStateKnown()
                        && l_sensorStatusEx.isConnected()) {
                    return l_sensorStatusEx.isConnected();
                }
                Thread.sleep(RECONNECT_SLEEP_TICK * (2 * l_retryAttempts));
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void setListener(IIoLinkConnectionListener listener) {
        m_ioLinkConnectionListener = listener;
    }

    @Override
    public IIoLinkConnectionListener getListener() {
        return m_ioLinkConnectionListener;
    }

    private void pollProcessData() {
        IIoLinkConnectionListener l_listener = m_ioLinkConnectionListener;
        // Without a listener nothing is read.
        if (m_ioLinkConnectionListener == null) {
            return;
        }
        try {
            ReadResult     l_readResult   = IoLinkMaster2.readInputs(m_handle, PORT, m_processDataBuffer);
            SensorStatusEx l_sensorStatus = l_readResult.getSensorStatus();
            // Loss is reported only when the state is known; unknown status falls through to the
            // validity check.
            if (l_sensorStatus.isSensorStateKnown() && !l_sensorStatus.isConnected()) {
                LOG.warning("Connection lost.");
                l_listener.onConnectionLost();
                return;
            }
            // Invalid process data is dropped silently for this poll.
            if (l_sensorStatus.isProcessDataValid()) {
                int l_processInLength = l_readResult.getBytesRead();
                l_listener.onProcessData(m_processDataBuffer, l_processInLength);

                fireDataReceived(ContentType.IOLINK_PROCESS_DATA, m_processDataBuffer, l_processInLength);
            }
        } catch (TmgException e) {
            // A library error closes the connection; on the worker thread this also sets its stop
            // flag, so its loop ends.
            try {
                close();
            } catch (IOException e1) {
            }
            LOG.log(Level.WARNING, "Error polling process data", e);
        }
    }

    /**
     * Runs pollProcessData in a loop, pausing m_processDataPollDelay ms between polls, until its
     * stop flag is set.
     */
    private class ProcessDataWorker extends Thread
    {
        /**
         * Set from another thread by setProcessDataEnabled(false); atomic so the worker sees the
         * change.
         */
        AtomicBoolean m_interrupted;

        /**
         * Construtor.
         */
        private ProcessDataWorker()
        {
            super("TmgBox-ProcessDataWorker");
            m_interrupted = new AtomicBoolean(false);
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            try
            {
                while (!m_interrupted.get())
                {
                    pollProcessData();
                    if (m_processDataPollDelay > 0)
                        Thread.sleep(m_processDataPollDelay);
                }
            }
            catch (InterruptedException e)
            {
                // Thread interrupted
            }

        }
    }

    @Override
    public void addCommunicationListener(IIoLinkCommunicationListener listener) {
        // A listener that is already registered is not added twice.
        m_listeners.add(listener);
    }

    @Override
    public boolean removeCommunicationListener(IIoLinkCommunicationListener listener) {
        return m_listeners.remove(listener);
    }

    private void fireEventReceived(ReadEventResult event) {
        // The event is converted to bytes only when someone listens.
        if (!m_listeners.isEmpty()) {
            fireDataReceived(ContentType.IOLINK_EVENT, event.toByteArray());
        }
    }

    private void fireDataReceived(ContentType type, byte[] data) {
        fireDataReceived(type, data, data.length);
    }

    /**
     * Copies the first length bytes once into a new ByteBuffer, shared by all listeners of this
     * call, so later buffer reuse does not affect them.
     */
    private void fireDataReceived(ContentType type, byte[] data, int length) {
        if (!m_listeners.isEmpty()) {
            ByteBuffer l_buffer = new ByteBuffer(length);
            l_buffer.append(data, 0, length);
            for (IIoLinkCommunicationListener l_listener : m_listeners) {
                l_listener.dataReceived(type, l_buffer);
            }
        }
    }

    /**
     * Same copying as fireDataReceived, but reported through dataSent.
     */
    private void fireDataSent(ContentType type, byte[] data, int length) {
        if (!m_listeners.isEmpty()) {
            ByteBuffer l_buffer = new ByteBuffer(length);
            l_buffer.append(data, 0, length);
            for (IIoLinkCommunicationListener l_listener : m_listeners) {
                l_listener.dataSent(type, l_buffer);
            }
        }
    }
}
