package de.galrivio.sopas.terminalfx.internal.macro.player;

import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.IDataSource;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceListener;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.CmdBeginLoop;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.CmdSendAsciiTelegram;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.CmdSendHexTelegram;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.CmdSendTelegram;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.CmdSleep;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.CmdWaitForResponse;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.IMacroCommand;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

/**
 * A thread processing a macro.
 *
 * @see MacroPlayer
 *
 */
class PlaySession extends InterruptibleThread implements IPlaySession {
    private final static Logger LOG = Logger.getLogger(PlaySession.class.getName());

    /**
     * The list of commands to be processed.
     */
    private final List<IMacroCommand> m_cmdList;
    /**
     * The loop start index, if a loop is currently being processed.
     */
    private int m_loopStartIndex;
    /**
     * The number of repetitions for the actual loop.
     */
    private int m_loopRepeat;
    /**
     * The current position in the list of commands.
     */
    private int m_replayPosition;

    /** Listener for the current data source. */
    private final IDataSourceListener m_dataSourceListener;
    /** Monitor for a received response. */
    private final Object m_responseReceivedMonitor = new Object();
    /** Set when a response has been received and not yet consumed by waitForResponse. Guarded by the monitor. */
    private boolean m_responseReceived;

    /** DataSource property for the handling. */
    private ObjectProperty<IDataSource> m_dataSourceProperty = new SimpleObjectProperty<>();

    /** Playable state of the session. */
    private ReadOnlyBooleanWrapper m_playableProperty = new ReadOnlyBooleanWrapper(false);

    /** Reflects the playing state of a session. */
    private ReadOnlyBooleanWrapper m_playingProperty = new ReadOnlyBooleanWrapper(false);

    /** Reflects the paused state of a session. This is used to indicate if a session is currently active, but paused. */
    private ReadOnlyBooleanWrapper m_pausedProperty = new ReadOnlyBooleanWrapper(false);

    /** Latch that can be used to notify the finished state of the session. */
    private CountDownLatch m_latch;

    /** Property that indicates the reason for a session halt. */
    private ReadOnlyObjectWrapper<ISendTelegramResult> m_haltReasonProperty = new ReadOnlyObjectWrapper<>();

    PlaySession(IDataSourceManager dataSourceManager, List<IMacroCommand> commands, CountDownLatch latch) {
        m_dataSourceListener = this::newData;

        // The listener is added before binding, so binding to a data source that is already set
        // fires it and registers the data listener on that source at once.
        m_dataSourceProperty.addListener(this::dataSourceChanged);
        m_dataSourceProperty.bind(dataSourceManager.dataSourceProperty());

        m_cmdList = commands;
        m_latch = latch;
    }

    @Override
    public ReadOnlyObjectProperty<ISendTelegramResult> haltReasonProperty() {
        return m_haltReasonProperty;
    }

    private void dataSourceChanged(ObservableValue<? extends IDataSource> observable, IDataSource oldSource, IDataSource newSource) {
        if (oldSource != null) {
            oldSource.removeListener(m_dataSourceListener);
        }
        if (newSource != null) {
            newSource.addListener(m_dataSourceListener);
        }
    }

    /**
     * Called by the data source. Any thread in waitForResponse wakes as soon as one received
     * record arrives, while sent records alone wake nobody.
     */
    private void newData(Collection<DataRecord> records) {
        // only handle received data
        if (records.stream().anyMatch(record -> DataRecord.isReceived(record))) {
            synchronized (m_responseReceivedMonitor) {
                m_responseReceived = true;
                m_responseReceivedMonitor.notifyAll();
            }
        }
    }

    /**
     * Waits for the time specified in the command's parameter object of type {@code java.lang.Long} until a response has
     * been received. If no response has been received in this time, the processing of the session continues.
     *
     * @param timeout
     *            The maximum number of milliseconds to wait for a response.
     */
    public void waitForResponse(long timeout) {
        // Returns at once without a data source or sending support. A timeout of 0 waits until a
        // response arrives, with no time limit. A negative timeout makes wait() throw
        // IllegalArgumentException, which ends the session thread.
        if (getDataSource() != null && getDataSource().isSendingSupported()) {
            synchronized (m_responseReceivedMonitor) {
                try {
                    if (!m_responseReceived) {
                        m_responseReceivedMonitor.wait(timeout);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
                m_responseReceived = false;
            }
        }
    }

    @Override
    public void playSession() {
        // Indices are reset before start(). A thread can be started only once, so a second
        // playSession() throws IllegalThreadStateException.
        setPlaying(true);
        m_loopStartIndex = 0;
        m_loopRepeat = 0;
        m_replayPosition = 0;
        this.start();
    }

    @Override
    public void pauseSession() {
        // Also called from doSomething for a PAUSE command. The session thread then finishes that
        // step, advances past the PAUSE and waits, so a resume continues with the next command.
        setPaused(true);
        setPlaying(false);
        interrupt();
    }

    @Override
    public void resumeSession() {
        setPlaying(true);
        setPaused(false);
        proceed();
    }

    @Override
    public void stopSession() {
        setPaused(false);
        setPlaying(false);
        terminate(); // This call notifies the thread doSomething method.
    }

    @Override
    protected void doSomething() throws InterruptedException {

        boolean l_halt = false;
        SendTelegramResult l_haltReason = null;

        // The command list must not be empty. On an empty list get(0) throws, which ends the
        // thread and still counts the latch down.
        IMacroCommand l_command = m_cmdList.get(m_replayPosition);
        switch (l_command.getOperationType()) {

            case SEND_TELEGRAM:
            SendTelegramResult l_sendResult = sendTelegram(l_command);
            // Compared by identity, so only the shared OK instance counts as success.
            if (l_sendResult != SendTelegramResult.OK) {
                l_halt = true;
                l_haltReason = l_sendResult;
            }
            break;

            case GOTO_START:
            // Set to -1 so the increment below makes the next command index 0.
            m_replayPosition = -1;
            break;

            case WAIT_FOR_RESPONSE:
            waitForResponse(((CmdWaitForResponse) l_command).getParameter());
            break;

            case PAUSE:
            pauseSession();
            break;

            case SLEEP:
            long l_delay = ((CmdSleep) l_command).getParameter();
            if (l_delay > 0) {
                // A pause or stop during the sleep throws InterruptedException out of this method
                // before the position advances, so after a resume the whole sleep runs again.
                sleep(l_delay);
            }
            break;

            case BEGIN_LOOP:
            // Only one loop level is tracked, so a nested BEGIN_LOOP overwrites the outer start
            // index and count.
            m_loopStartIndex = m_replayPosition;
            m_loopRepeat = ((CmdBeginLoop) l_command).getParameter();
            break;

            case END_LOOP:
            // Example: a count of 3 jumps back twice (3 to 2, then 2 to 1) and exits at 0, so the
            // body runs three times. A count of 0 or 1 runs it once.
            if (--m_loopRepeat > 0) {
                m_replayPosition = m_loopStartIndex;
            } else {
                m_loopStartIndex = 0;
                m_loopRepeat = 0;
            }
            break;

            default:
            LOG.log(Level.SEVERE, new StringBuilder("Unsupported macro command: ").append(l_command).toString());
            l_halt = true;
            break;
        }

        // On a halt the position stays on the failing command.
        if (!l_halt) {
            ++m_replayPosition;
        }

        // The halt reason is set after stopSession() but still on this thread. That happens before
        // cleanUp() counts the latch down, so the reason is in place when the worker wakes.
        if (l_halt || m_replayPosition >= m_cmdList.size()) {
            stopSession();

            if (l_haltReason != null) {
                m_haltReasonProperty.set(l_haltReason);
            }
        }
    }

    /**
     * Sends the command's parameter object (of type {@code java.lang.String}) to the terminal.
     *
     * @param command
     * The command holding the telegram.
     * @return The result of the send attempt.
     */
    private SendTelegramResult sendTelegram(IMacroCommand command) {
        if (getDataSource() == null) {
            LOG.log(Level.FINE, "No datasource given.");
            return SendTelegramResult.NOT_CONNECTED;
        } else {

            String l_telegram = ((CmdSendTelegram) command).getParameter();
            byte[] l_bytes = null;

            if (command instanceof CmdSendAsciiTelegram) {
                // Encodes with the platform default charset.
                l_bytes = l_telegram.getBytes();
            } else if (command instanceof CmdSendHexTelegram) {
                ByteBuffer bb = TerminalByteArrayUtil.hexStringToByteBuffer(l_telegram);
                l_bytes = new byte[bb.getSize()];
                bb.copyInto(l_bytes, 0, 0, bb.getSize());
            } else {
                // Thrown outside the try below, so it leaves doSomething and ends the session
                // thread.
                throw new UnsupportedOperationException("Telegram to be sent need to be of Type CmdSendAsciiTelegram or CmdSendHexTelegram.");
            }

            synchronized (m_responseReceivedMonitor) {
                m_responseReceived = false;
            }
            try {
                getDataSource().sendData(l_bytes);
                return SendTelegramResult.OK;
            } catch (IOException e) {
                LOG.log(Level.FINE, "Sending the telegram caused an error.");
                return SendTelegramResult.communicationError(l_telegram, e);
            } catch (UnsupportedOperationException e) {
                // A data source without sending support is reported as not connected, not as a
                // communication error.
                LOG.log(Level.FINE, "The datasource currently supports no sending.");
                return SendTelegramResult.NOT_CONNECTED;
            }
        }
    }

    @Override
    public void cleanUpSession() {
        cleanUp();
    }

    @Override
    protected void cleanUp() {
        // Unbinding and setting null fires dataSourceChanged, which removes the data listener from
        // the last source.
        m_dataSourceProperty.unbind();
        m_dataSourceProperty.set(null);

        setPaused(false);
        setPlaying(false);

        // May run twice, through cleanUpSession() and through the thread's own exit; countDown()
        // at zero has no effect.
        m_latch.countDown(); // A listening thread to this session will be notified it's finished.
    }

    /** Property to indicate whether the session is currently playable or not. */
    public ReadOnlyBooleanProperty playableProperty() {
        return m_playableProperty;
    }

    @Override
    public ReadOnlyBooleanProperty playingProperty() {
        return m_playingProperty;
    }

    public void setPlaying(boolean playing) {
        m_playingProperty.set(playing);
    }

    /**
     * Returns, if this player is playing or not. Only returns true, if this player is currently playing a play
     * session!
     *
     * @see #isPaused()
     */
    @Override
    public boolean isPlaying() {
        return m_playingProperty.get();
    }

    @Override
    public ReadOnlyBooleanProperty pausedProperty() {
        return m_pausedProperty;
    }

    public void setPaused(boolean paused) {
        m_pausedProperty.set(paused);
    }

    /**
     * Returns, if this player is paused or not. Only returns true, if this player is currently paused within a play
     * session!
     *
     * @see #isPlaying()
     */
    @Override
    public boolean isPaused() {
        return pausedProperty().get();
    }

    /** Helper method to access the data source from the property. */
    private IDataSource getDataSource() {
        return this.m_dataSourceProperty.get();
    }

}
