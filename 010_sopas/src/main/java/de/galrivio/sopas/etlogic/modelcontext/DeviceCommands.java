/*
 * Base for command handlers bound to one ET device. It runs named device tasks, stores and reads
 * string settings in the device model's preferences, and shows or hides a busy indicator driven by
 * a counted wait task. showGlassPane and hideGlassPane share m_waitTask. The first show creates
 * the task and enqueues it, later shows raise its counter, and hides lower it. When the counter
 * reaches zero the task ends and clears m_waitTask, so the next show starts a new task. Closing
 * the device window sets the counter to zero through a weakly registered listener.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

/**
 * Implementation for handling ET device commands
 *
 */
public abstract class DeviceCommands implements ISetiCommandHandler {

    /** Logger */
    private static final Logger LOG = Logger.getLogger(DeviceCommands.class.getName());

    /** The resource driver for this class */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceCommands.class);

    /** Go Online */
    private static final String GO_ONLINE = "GoOnline";
    /** Go Offline */
    private static final String GO_OFFLINE = "GoOffline";
    /** Login */
    private static final String LOGIN = "Login";

    /** Reference to ET device */
    private final IETDevice m_device;

    /** Reference to taskmanager */
    private final IGlobalTaskManager m_taskManager;

    /** Listener for window closed event */
    private final ChangeListener<? super Boolean> m_deviceWindowOpenListener = (observable, oldValue, newValue) -> handleSopasAirWindowClosed(observable,
                                                                                                                                              oldValue,
                                                                                                                                              newValue);

    /** Task to wait for deviceWindow to be closed */
    private WaitForSopasJsDoneTask m_waitTask = null;

    /**
     * Constructor
     *
     * @param device
     *            Reference to ET device
     */
    public DeviceCommands(final IETDevice device) {
        // Looks up the task manager bean by name and casts it; a bean of another type would fail
        // here with ClassCastException.
        this(device, (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager"));
    }

    /**
     * Constructor
     *
     * @param device
     *            Reference to ET device
     * @param taskManager
     *            Reference to taskmanager
     */
    public DeviceCommands(final IETDevice device, final IGlobalTaskManager taskManager) {
        m_device = device;
        m_taskManager = taskManager;
        // Registered weakly, so the property does not keep this object alive; the field
        // m_deviceWindowOpenListener holds the strong reference that keeps the listener working
        // for as long as this object lives.
        device.deviceWindowOpenProperty().addListener(new WeakChangeListener<>(m_deviceWindowOpenListener));
    }

    /**
     * Get reference to ET device.
     *
     * @return Reference to ET device
     */
    public IETDevice getDevice() {
        return m_device;
    }

    /**
     * Get reference to taskmanager
     *
     * @return Reference to taskmanager
     */
    public IGlobalTaskManager getTaskManager() {
        return m_taskManager;
    }

    private void handleSopasAirWindowClosed(final ObservableValue<? extends Boolean> observable,
                                            final Boolean oldValue,
                                            final Boolean newValue) {
        // Only a change to false has an effect; opening the window does nothing. Clearing the
        // counter lets doWork leave its wait loop no matter how many shows are still outstanding.
        if (!newValue && m_waitTask != null) {
            m_waitTask.clearCounter();
        }
    }

    public synchronized boolean showGlassPane(String message) {
        // Example: show, show, hide leaves the counter at 1 (it starts at 1, rises to 2, drops to
        // 1), so the task keeps waiting until one more hide arrives.
        if (m_waitTask == null) {
            // A new wait task is refused while the device is busy, returning false without showing
            // the message; an existing task is reused even when the device is busy.
            if (m_device.isBusy()) {
                return false;
            }
            m_waitTask = new WaitForSopasJsDoneTask();
            m_taskManager.enqueue(m_waitTask);
        } else {
            m_waitTask.increaseCounter();
        }

        // The message is updated on both paths, so each show replaces the text of the one before
        // it.
        m_waitTask.updateMessage(message);
        return true;
    }

    public synchronized boolean hideGlassPane() {
        // Without an active task this does nothing and still returns true.
        if (m_waitTask != null) {
            m_waitTask.decreaseCounter();
        }
        return true;
    }

    public synchronized void storeSettings(final String key, final String value) {
        // A null key throws NullPointerException with "Key is null"; an empty key throws
        // IllegalArgumentException.
        if (Objects.requireNonNull(key, "Key is null").isEmpty()) {
            throw new IllegalArgumentException("Key is empty");
        }

        m_device.getModelContext().getModel().getPreferences().put(key, value);
    }

    public String getSettings(final String key) {
        // Unlike storeSettings, a null or empty key is not an error here and yields null, as does
        // a missing entry through the null default.
        if (key == null || key.isEmpty()) {
            return null;
        }
        return m_device.getModelContext().getModel().getPreferences().get(key, null);
    }

    public boolean excecuteTask(final String task) {
        // GoOnline and GoOffline match regardless of case, Login only exactly; any other string,
        // including null, is logged as unknown and returns false.
        if (GO_ONLINE.equalsIgnoreCase(task)) {
            if (m_device.getModelState() == ModelState.COMMUNICATION_SET) {
                // Go online is queued on the task manager, so true means the task was enqueued,
                // not that it has finished.
                m_taskManager.enqueue(m_device.getTaskFactory().createGoOnlineTaskWithoutSynchCheckCallback(GoOnlineStrategy.NO_ACTION,
                                                                                                            m_device.getMessageBoxHandler()));
                return true;
            } else {
                LOG.log(Level.INFO,
                        "Unable to execute go online. Device state is " + m_device.getModelState());
                return false;
            }
        } else if (GO_OFFLINE.equalsIgnoreCase(task)) {
            if (m_device.getModelState() == ModelState.ONLINE) {
                // Unlike go online, go offline is invoked directly through call() on the calling
                // thread instead of being enqueued.
                m_device.getTaskFactory().createGoOfflineTask(m_device.getMessageBoxHandler()).call();
                return true;
            } else {
                LOG.log(Level.INFO,
                        "Unable to execute go offline. Device state is " + m_device.getModelState());
                return false;
            }
        } else if (LOGIN.equals(task)) {
            // Login is enqueued with null for every argument except the message box handler.
            m_taskManager.enqueue(m_device.getTaskFactory().createLoginTask(null,
                                                                            null,
                                                                            m_device.getMessageBoxHandler(),
                                                                            null,
                                                                            null));
            return true;
        }
        LOG.log(Level.WARNING, "Unknown task for execution: " + task);
        return false;
    }

    protected class WaitForSopasJsDoneTask extends DeviceTask<Void> {

        /**
         * Starts at 1 to count the show that creates the task.
         */
        private int m_counter = 1;

        public WaitForSopasJsDoneTask() {
            super(m_device, RES.getString("WaitForSopasJsIdleTask.title"), false, null);
        }

        @Override
        protected synchronized Void doWork() throws Exception {
            // Every counter change calls notify, which wakes this loop to check again; the loop
            // exits once the counter is zero or less.
            while (m_counter > 0) {
                wait();
            }
            // Clearing the reference makes the next showGlassPane create and enqueue a fresh task
            // instead of raising the counter of this finished one.
            m_waitTask = null;
            return null;
        }

        public synchronized void increaseCounter() {
            m_counter++;
            notify();
        }

        public synchronized void decreaseCounter() {
            m_counter--;
            notify();
        }

        public synchronized void clearCounter() {
            m_counter = 0;
            notify();
        }

        public int getCounter() {
            return m_counter;
        }
    }
}
