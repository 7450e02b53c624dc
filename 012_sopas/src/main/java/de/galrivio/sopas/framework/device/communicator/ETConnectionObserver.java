/*
 * Decides, for each device operation reported by the SCL layer, whether the caller should pass,
 * retry or throw, and reconnects the affected device when the connection broke. Variable, file,
 * method, event and Cola2 session reports all funnel into report or reportCyclicTransfer. Both
 * throw at once on access and SRT errors and hand connection errors to a reconnect cycle guarded
 * by a per-hub-address lock. The cycle makes three timed reconnect attempts, then keeps asking the
 * reconnect question handler until it declines or a reconnect succeeds. The flags
 * m_isInReconnectState and m_isInterrupted, plus a latch, let interruptCheckConnection stop a
 * running cycle from another thread and wait for it to end.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DACidItemException;
import de.galrivio.sopas.device.api.DACola2SessionException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.events.IReconnectEvent;
import de.galrivio.sopas.framework.device.model.events.SwingTryReconnectEvent;
import de.galrivio.sopas.framework.device.model.events.TryReconnectEvent;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.SessionObserver;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ETConnectionObserver extends ConnectionObserver {

    /**
     * Passed to the aging list and also used to slice waits: each reconnect wait is cut into
     * RECONNECT_RESOLUTION * 10 = 20 sleeps, and the interrupt flag is checked between them.
     */
    private static final int RECONNECT_RESOLUTION = 2;
    /**
     * Default aging window in ms for failing CID items, and the fallback read timeout when asking
     * the timeout provider for a variable.
     */
    private static final int RECONNECT_EXPIRATION_TIME = 3000;
    /**
     * When the aging-list count for an item exceeds this, the reconnect cycle ends with THROW
     * before any reconnect attempt.
     */
    private static final int MAX_CID_ITEM_RETRY_COUNT = 5;
    private static final Logger LOG = Logger.getLogger(ETConnectionObserver.class.getName());
    /**
     * Timeout in ms handed to the reconnect question event; askForReconnect waits one second
     * longer than this for the answer.
     */
    private static final int RECONNECT_TIMEOUT = 10000;
    /**
     * Number of automatic reconnect attempts before the question handler is asked.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Base wait per attempt: attempt n waits (n - 1) times this, so 0, 2000 and 4000 ms for the
     * three attempts.
     */
    private static final int RECONNECT_SLEEP_TICK = 2000;
    /**
     * One lock per hub address that serializes reconnect cycles. Keys compare by list content, so
     * equal addresses share a lock. Locks are created lazily in retryLogic and
     * reportCyclicTransfer.
     */
    private final Map<List<Integer>, Lock> m_locks = new HashMap<>();
    /**
     * One lock per hub address for the cyclic path. It is only taken with tryLock, so a second
     * concurrent cyclic failure throws instead of queuing.
     */
    private final Map<List<Integer>, Lock> m_refreshLocks = new HashMap<>();
    private SCLCommunicator m_sclCommunicator;
    /**
     * Counts repeated failures of the same CID item within the aging window, so an item that keeps
     * failing ends the cycle.
     */
    private AgingList<IDACidItem> m_cidItemAgingList;
    /**
     * While false, methods other than Run are not retried after a successful reconnect; they get
     * PASS instead of RETRY.
     */
    private boolean m_shouldRetryMethods = false;
    private ETTimeoutProvider m_timeoutProvider;
    private IReconnectQuestionHandler m_reconnectQuestionHandler;
    /**
     * Set by interruptCheckConnection, polled by the reconnect cycle and cleared when the cycle
     * ends.
     */
    private boolean m_isInterrupted = false;
    /**
     * True only while innerReconnectCycle runs; interruptCheckConnection returns at once when it
     * is false.
     */
    private boolean m_isInReconnectState = false;
    /**
     * Created by interruptCheckConnection and counted down whenever a reconnect cycle finishes.
     */
    private CountDownLatch m_waitForReconnectFinishedLatch = null;

    ETConnectionObserver(ETTimeoutProvider timeoutProvider, SCLCommunicator sclCommunicator) {
        m_cidItemAgingList = new AgingList<>(RECONNECT_EXPIRATION_TIME, RECONNECT_RESOLUTION);
        m_sclCommunicator = sclCommunicator;
        m_timeoutProvider = timeoutProvider;
        // The default handler asks the question through the event bus and waits for the answer.
        m_reconnectQuestionHandler = this::askForReconnect;
    }

    public void setReconnectQuestionHandler(IReconnectQuestionHandler handler) {
        // Passing null restores the default event-bus question instead of leaving no handler.
        m_reconnectQuestionHandler = Optional.ofNullable(handler).orElse(this::askForReconnect);
    }

    /**
     * PASS and RETRY map by name; THROW and any other value map to THROW.
     */
    private static SessionObserver.Instruction convertInstruction(ConnectionObserver.Instruction sessionInstruction) {
        switch (sessionInstruction) {
            case PASS:
                return SessionObserver.Instruction.PASS;
            case RETRY:
                return SessionObserver.Instruction.RETRY;
            case THROW:
            default:
                return SessionObserver.Instruction.THROW;
        }
    }

    /**
     * Returns a new adapter on each call. Every session callback is classified with no CID item
     * and with retry allowed, so Cola2 session failures follow the same rules as other operations.
     */
    public SessionObserver getCola2SessionObserver() {
        return new SessionObserver() {
            @Override
            public SessionObserver.Instruction reportAquireSession(List<Integer> hubAddress, String clientID, DAException exception) {
                return convertInstruction(report(hubAddress, exception, null, true));
            }

            @Override
            public SessionObserver.Instruction reportCloseSession(List<Integer> hubAddress, String clientID, long sessionID, DAException exception) {
                return convertInstruction(report(hubAddress, exception, null, true));
            }

            @Override
            public SessionObserver.Instruction reportJobExecuted(List<Integer> fromHubAddress, IDACidItem item, DAException exception) {
                return convertInstruction(report(fromHubAddress, exception, null, true));
            }

            @Override
            public SessionObserver.Instruction reportSessionAquired(List<Integer> hubAddress, String clientID, long sessionID, DAException exception) {
                return convertInstruction(report(hubAddress, exception, null, true));
            }

            @Override
            public SessionObserver.Instruction reportSessionClosed(List<Integer> hubAddress, String clientID, long sessionID, IOException exception) {
                // The IOException is wrapped into a DAException so report can classify it like the
                // other callbacks.
                return convertInstruction(report(hubAddress, new DAException(exception), null, true));
            }

            @Override
            public SessionObserver.Instruction reportSessionException(List<Integer> hubAddress, String clientID, long sessionID, DAException exception) {
                return convertInstruction(report(hubAddress, exception, null, true));
            }
        };
    }

    @Override
    public Instruction reportReadVariable(List<Integer> hubAddress, IDAVariable variable, IDANode value, DAException exception) {
        return report(hubAddress, exception, variable, true);
    }

    @Override
    public Instruction reportReadVariableAsBytes(List<Integer> hubAddress, IDAVariable facade, byte[] value, DAException exception) {
        return report(hubAddress, exception, facade, true);
    }

    @Override
    public Instruction reportCyclicTransfer(List<Integer> hubAddress, IDAVariable variable, IDANode value, DAException exception) {
        // Goes through the cyclic variant, which gives up at once if another cyclic reconnect for
        // the same hub is running. The byte variant below goes through report and waits on the hub
        // lock instead.
        return reportCyclicTransfer(hubAddress, exception, variable, true);
    }

    @Override
    public Instruction reportCyclicTransferAsBytes(List<Integer> hubAddress, IDAVariable facade, byte[] value, DAException exception) {
        return report(hubAddress, exception, facade, true);
    }

    @Override
    public Instruction reportWriteVariable(List<Integer> hubAddress, IDAVariable variable, IDANode value, DAException exception) {
        return report(hubAddress, exception, variable, true);
    }

    @Override
    public Instruction reportReadFile(List<Integer> hubAddress, IDAFile file, IOException exception) {
        if (exception != null) {
            // File IOExceptions are wrapped so they pass through the same classification in report
            // as variable errors.
            return report(hubAddress, new DACidItemException(exception), file, true);
        } else {
            return report(hubAddress, null, file, true);
        }
    }

    @Override
    public Instruction reportWriteFile(List<Integer> hubAddress, IDAFile file, IOException exception) {
        if (exception != null) {
            return report(hubAddress, new DACidItemException(exception), file, true);
        } else {
            return report(hubAddress, null, file, true);
        }
    }

    @Override
    public Instruction reportInvokeMethod(List<Integer> hubAddress, IDAMethod method, IDANode parameter, IDANode result, DAException exception) {
        // Methods named exactly "Run" always get RETRY after a successful reconnect. All others
        // follow m_shouldRetryMethods, so a non-Run method with the flag false gets PASS.
        boolean l_retryMethods = "Run".equals(method.getName()) ? true : m_shouldRetryMethods;
        return report(hubAddress, exception, method, l_retryMethods);
    }

    @Override
    public Instruction reportRegisterEvent(List<Integer> hubAddress, IDACidItem cidItem, boolean enabled, DAException exception) {
        return report(hubAddress, exception, cidItem, true);
    }

    @Override
    public Instruction reportError(List<Integer> hubAddress, String message, Throwable cause) {
        // A general error carries no operation, so it is treated as a connection failure on the
        // cyclic path with retry false; a successful reconnect then yields PASS, never RETRY.
        return reportCyclicTransfer(hubAddress, new DAConnectionException(message, cause), null, false);
    }

    /**
     * Classification order: no exception gives PASS; an access or SRT error gives THROW; a Cola2
     * session error schedules a reconnect and throws; a connection error blocks in retryLogic;
     * anything else gives THROW.
     */
    private Instruction report(List<Integer> hubAddress, DAException exception, IDACidItem item, boolean retryOperation) {
        if (exception == null) {
            return Instruction.PASS;
        }

        if (exception instanceof DAAccessException) {
            return Instruction.THROW;
        }

        if (exception instanceof DASRTException) {
            return Instruction.THROW;
        }

        // The failing call gets THROW at once, while retryLogic runs later on the device model
        // executor. If that later cycle also ends with THROW, the communicator is taken offline.
        if (exception instanceof DACola2SessionException) {
            m_sclCommunicator.getCoreDevice(hubAddress).getDeviceModelExecutor().invokeLater(() -> {
                // Checked again when the task runs, because reconnect may have been disabled since
                // the task was queued.
                if (!m_sclCommunicator.isReconnectDisabled()) {
                    ConnectionObserver.Instruction l_sessionRetryInstruction = retryLogic(hubAddress, exception, item, retryOperation);
                    if (l_sessionRetryInstruction == ConnectionObserver.Instruction.THROW) {
                        DeviceCommunicator l_communicator = getCommunicatorForHubAddress(hubAddress);
                        if (l_communicator != null) {
                            l_communicator.goOffline();
                        }
                    }
                }
                return null;
            });

            return Instruction.THROW;
        }

        if (exception instanceof DAConnectionException) {
            return retryLogic(hubAddress, exception, item, retryOperation);
        }

        return Instruction.THROW;
    }

    /**
     * Same classification as report, except for connection errors. It returns PASS when reconnect
     * is disabled, and uses tryLock so only one cyclic failure per hub drives a reconnect while
     * the others get THROW at once. The winner then also takes the hub lock, so its cycle never
     * overlaps a retryLogic cycle for the same hub.
     */
    private Instruction reportCyclicTransfer(List<Integer> hubAddress, DAException exception, IDACidItem item, boolean retryOperation) {
        if (exception == null) {
            return Instruction.PASS;
        }

        if (exception instanceof DAAccessException) {
            return Instruction.THROW;
        }

        if (exception instanceof DASRTException) {
            return Instruction.THROW;
        }

        if (exception instanceof DAConnectionException) {
            if (m_sclCommunicator.isReconnectDisabled()) {
                return Instruction.PASS;
            }
            Lock l_lock = m_refreshLocks.get(hubAddress);
            if (l_lock == null) {
                l_lock = new ReentrantLock();
                m_refreshLocks.put(hubAddress, l_lock);
            }
            boolean l_tryLock = l_lock.tryLock();
            if (l_tryLock) {
                LOG.fine("Trying to reconnect. The exception is: " + exception.getMessage() + " for CID item: " + item);
                DeviceCommunicator l_communicator = getCommunicatorForHubAddress(hubAddress);
                // A reconnect is only attempted when the communicator exists and is not going
                // offline, offline, going online or checking its connection; in those states it
                // throws instead.
                if (l_communicator != null && l_communicator.getState() != CommState.GOING_OFFLINE
                        && l_communicator.getState() != CommState.OFFLINE && l_communicator.getState() != CommState.GOING_ONLINE
                        && l_communicator.getState() != CommState.CHECK_CONNECTION) {
                    Lock l_globalLock = m_locks.get(hubAddress);
                    try {
                        if (l_globalLock == null) {
                            l_globalLock = new ReentrantLock();
                            m_locks.put(hubAddress, l_globalLock);
                        }

                        l_globalLock.lock();

                        IConnection l_currentConnection = getConnection();
                        // A reconnect is only expected on a Cola or Cola2 connection.
                        Assert.evalAssertion(l_currentConnection.isColaConnection() || l_currentConnection.isCola2Connection());

                        return innerReconnectCycle(hubAddress, retryOperation, item, exception, l_communicator);
                    } finally {
                        // Both locks are released here, including when innerReconnectCycle throws.
                        l_lock.unlock();
                        l_globalLock.unlock();
                    }
                } else {
                    // Released here because the finally block above only covers the reconnect
                    // branch.
                    l_lock.unlock();
                    if (l_communicator != null) {
                        LOG.fine("Throwing instantly because communicator is in state: " + l_communicator.getState());
                    } else {
                        LOG.fine("Throwing instantly because communicator is null.");
                    }
                    return Instruction.THROW;
                }
            } else {
                return Instruction.THROW;
            }
        }

        return Instruction.THROW;
    }

    /**
     * Blocking variant: it waits for the hub lock, so concurrent failures on the same hub run
     * their cycles one after the other. Each later caller re-checks the communicator state after
     * the earlier cycle has finished. Returns PASS when reconnect is disabled.
     */
    private Instruction retryLogic(List<Integer> hubAddress, Exception exception, IDACidItem item, boolean retryOperation) {
        if (m_sclCommunicator.isReconnectDisabled()) {
            return Instruction.PASS;
        }

        Lock l_lock = m_locks.get(hubAddress);

        try {
            if (l_lock == null) {
                l_lock = new ReentrantLock();
                m_locks.put(hubAddress, l_lock);
            }

            l_lock.lock();
            LOG.fine("Trying to reconnect. The exception is: " + exception.getMessage() + " for the CID item: " + item);
            DeviceCommunicator l_communicator = getCommunicatorForHubAddress(hubAddress);
            // A missing communicator, or one already in transition, ends in THROW without a
            // reconnect attempt.
            if (l_communicator == null || l_communicator.getState() == CommState.GOING_OFFLINE
                    || l_communicator.getState() == CommState.OFFLINE || l_communicator.getState() == CommState.GOING_ONLINE
                    || l_communicator.getState() == CommState.CHECK_CONNECTION) {
                if (l_communicator != null) {
                    LOG.fine("Throwing instantly because communicator is in state: " + l_communicator.getState());
                } else {
                    LOG.fine("Throwing instantly because communicator is null.");
                }
                return Instruction.THROW;
            }

            IConnection l_currentConnection = getConnection();
            Assert.evalAssertion(l_currentConnection.isColaConnection() || l_currentConnection.isCola2Connection());

            return innerReconnectCycle(hubAddress, retryOperation, item, exception, l_communicator);
        } finally {
            if (l_lock != null) {
                l_lock.unlock();
            }
        }
    }

    /**
     * The caller must hold the hub lock. Returns RETRY or PASS, depending on retryOperation, after
     * a successful reconnect. Returns THROW after an interruption, a CompatibilityException in the
     * timed attempts, a declined question, or too many failures of the same item.
     */
    private Instruction innerReconnectCycle(List<Integer> hubAddress, boolean retryOperation, IDACidItem item, Exception exception, DeviceCommunicator communicator) {
        try {
            m_isInReconnectState = true;
            // Audit CIDItem if it does not work for too long.
            if (item != null) {
                if (item instanceof IDAVariable) {
                    // For variables, the aging window becomes twice the item's read timeout: a
                    // 3000 ms timeout gives 6000 ms. Failures of one item within that window are
                    // then counted together.
                    int l_readVariableTimeout = m_timeoutProvider.getReadVariableTimeout(communicator.getSclDevice(), item.getName(), RECONNECT_EXPIRATION_TIME);
                    long l_newExpirationTime = m_cidItemAgingList.setExpirationTimeout(l_readVariableTimeout * 2, false);
                    LOG.finest("The new expiration time was set to " + l_newExpirationTime + "ms.");
                }
                int l_addOrTouch = m_cidItemAgingList.addOrTouch(item);

                // For example, a returned count of 6 exceeds 5 and ends the cycle; the log line
                // then reports the 5th time.
                if (l_addOrTouch > MAX_CID_ITEM_RETRY_COUNT) {
                    LOG.severe("Reading/Writing/Invoking/Registering the CID item: " + item + " failed with an exception (" + exception.getMessage() + ") for the "
                            + (l_addOrTouch - 1) + "th time. The reconnect loop will be exited now.");
                    return Instruction.THROW;
                }
            }

            for (int l_retryCount = 1; l_retryCount <= MAX_RETRY; l_retryCount++) {
                if (m_isInterrupted) {
                    communicator.goOffline();
                    return Instruction.THROW;
                }

                boolean l_checkConnection;

                LOG.fine(l_retryCount + " attempt to reconnect.");

                try {
                    LOG.info("Waiting for " + RECONNECT_SLEEP_TICK * (l_retryCount - 1) + "ms before the next reconnect tryout.");
                    // Attempt 1 waits 0 ms and reconnects immediately. Attempt 3 waits 4000 ms,
                    // split into 20 sleeps of 200 ms each.
                    int l_reconnectTime = RECONNECT_SLEEP_TICK * (l_retryCount - 1);
                    // The wait is sliced so an interruption is noticed within one slice instead of
                    // after the whole wait.
                    for (int i = 0; i < RECONNECT_RESOLUTION * 10; i++) {
                        if (m_isInterrupted) {
                            communicator.goOffline();
                            return Instruction.THROW;
                        }
                        Thread.sleep((l_reconnectTime / (RECONNECT_RESOLUTION * 10)));
                    }

                    // A false result falls through to the next attempt; after MAX_RETRY attempts
                    // the question loop below takes over.
                    l_checkConnection = communicator.reconnect();
                } catch (CompatibilityException e) {
                    communicator.goOffline();
                    return Instruction.THROW;
                } catch (InterruptedException e) {
                    // Restores the thread's interrupt status before going offline.
                    Thread.currentThread().interrupt();
                    communicator.goOffline();
                    return Instruction.THROW;
                }

                if (l_checkConnection) {
                    if (retryOperation) {
                        LOG.fine("Connection is online. Retry last operation.");
                        communicator.cleanupReconnect();
                        return Instruction.RETRY;
                    } else {
                        LOG.fine("Connection is online. Won't retry last operation.");
                        communicator.cleanupReconnect();
                        return Instruction.PASS;
                    }
                }

            }

            // Loops until the handler declines, an interruption arrives, or a reconnect succeeds.
            // A false reconnect or a CompatibilityException just asks again, so this blocks for as
            // long as the handler keeps answering yes.
            while (true) {
                if (m_isInterrupted) {
                    communicator.goOffline();
                    return Instruction.THROW;
                }

                boolean l_shouldReconnect = m_reconnectQuestionHandler.askForReconnect(hubAddress);
                if (!l_shouldReconnect) {
                    communicator.goOffline();
                    return Instruction.THROW;
                } else {
                    try {
                        if (communicator.reconnect()) {
                            communicator.cleanupReconnect();
                            return retryOperation ? Instruction.RETRY : Instruction.PASS;
                        }
                    } catch (CompatibilityException e) {
                        // ignore and ask the user again
                    }
                }
            }
        } finally {
            // Runs on every exit, so the flags are reset and a waiting interruptCheckConnection is
            // released.
            m_isInReconnectState = false;
            m_isInterrupted = false;
            if (m_waitForReconnectFinishedLatch != null) {
                m_waitForReconnectFinishedLatch.countDown();
            }
        }
    }

    /**
     * Linear search by hub address equality. It returns null when no communicator matches, and
     * callers treat that as THROW.
     */
    private DeviceCommunicator getCommunicatorForHubAddress(List<Integer> hubAddress) {
        for (DeviceCommunicator l_deviceCommunicator : m_sclCommunicator.getDeviceCommunicators()) {
            if (l_deviceCommunicator.getHubAddress().equals(hubAddress)) {
                return l_deviceCommunicator;
            }
        }
        return null;
    }

    /**
     * Posts an event that carries a latch; the event type depends on whether the caller is on the
     * Swing event dispatch thread. It waits up to RECONNECT_TIMEOUT + 1000 = 11000 ms for the
     * latch. No countdown in time, or an interruption, counts as no.
     */
    private boolean askForReconnect(List<Integer> hubAddress) {
        CountDownLatch l_latch = new CountDownLatch(1);

        IReconnectEvent l_reconnectEvent;

        if (SwingUtilities.isEventDispatchThread()) {
            l_reconnectEvent = new SwingTryReconnectEvent(m_sclCommunicator.getCoreDevice(hubAddress), RECONNECT_TIMEOUT, l_latch);
            EventBus.post(l_reconnectEvent);
        } else {
            l_reconnectEvent = new TryReconnectEvent(m_sclCommunicator.getCoreDevice(hubAddress), RECONNECT_TIMEOUT, l_latch);
            EventBus.post(l_reconnectEvent);
        }

        boolean l_answerToQuestion = false;
        try {
            l_answerToQuestion = l_latch.await(RECONNECT_TIMEOUT + 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // After an interruption, l_answerToQuestion stays false, so the method returns false.
            Thread.currentThread().interrupt();
        }

        if (!l_answerToQuestion) {
            LOG.severe("No answer to reconnect dialog. Is the EDT blocked?");
            return false;
        }

        // Only an explicit YES leads to another reconnect attempt.
        if (l_reconnectEvent.getAnswer() == IReconnectEvent.Answer.YES) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only affects methods not named Run, as read in reportInvokeMethod.
     */
    public void shouldEnableRetryForMethods(boolean shouldRetryMethods) {
        this.m_shouldRetryMethods = shouldRetryMethods;
    }

    /**
     * Returns true at once when no cycle is running. Otherwise it sets the flag the cycle polls
     * before each attempt, between wait slices and before each question. It then waits up to 20 s
     * for the cycle's finally block to count down the latch, returns whether that happened, and
     * returns false when interrupted.
     */
    public boolean interruptCheckConnection() {
        if (!m_isInReconnectState) {
            return true;
        }

        m_isInterrupted = true;

        m_waitForReconnectFinishedLatch = new CountDownLatch(1);
        try {
            boolean l_await = m_waitForReconnectFinishedLatch.await(20, TimeUnit.SECONDS);
            if (!l_await) {
                LOG.log(Level.SEVERE, "Interrupting of reconnect not possible! Deadlock?");
            }

            return l_await;
        } catch (InterruptedException e) {
            return false;
        }
    }

}
