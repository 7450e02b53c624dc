/*
 * Wraps one IDAVariable so that readAsBytes, read and write run on the owning device's model
 * executor, while metadata, refresh instructions and listeners go straight to the delegate. When
 * the force flag is set and the device is online, read first uploads just this variable from the
 * device, with cyclic jobs suspended, and then reads the value held in the device model. A failed
 * upload is only logged, so read still returns the stored value; failures of the read or write
 * itself are rethrown as DAException.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.ISclRefreshManager;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that implements {@link IDAVariable} and forwards all method calls to a specified delegate.
 * Reading and writing are executed by the device model executor.
 * 
 */
public class ETonAirVariableProxy implements IDAVariable {

    private static final Logger LOG = Logger.getLogger(ETonAirVariableProxy.class.getName());
    /**
     * Anonymous implementation with no overrides, so it only has the interface's default
     * behaviour; it is passed to uploadVariables because read does not report upload progress.
     */
    private static final DAProgressListener IGNORE_PROGRESS = new DAProgressListener() {
    };
    private final IDAVariable m_delegate;
    private final ICoreDevice m_device;
    /**
     * Fixed for the life of the proxy; it only takes effect in read, and only while the device
     * reports itself online.
     */
    private final boolean m_forceReadVariableFromDevice;

    /**
     * Creates an instance of {@link ETonAirVariableProxy}.
     *
     * @param variable the {@link IDAVariable} that is proxied by this instance
     * @param device the device the variable belongs to
     * @param forceReadVariableFromDevice          whether the variable is uploaded from the device before being read
     */
    public ETonAirVariableProxy(IDAVariable variable, ICoreDevice device, boolean forceReadVariableFromDevice) {
        // Both the variable and the device are required, and a null one throws
        // NullPointerException naming it.
        m_delegate = Objects.requireNonNull(variable, "variable is null");
        m_device = Objects.requireNonNull(device, "device is null");
        m_forceReadVariableFromDevice = forceReadVariableFromDevice;
    }

    /**
     * Refresh instructions and listener registration are forwarded on the caller's thread, not
     * through the executor.
     */
    @Override
    public void removeRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
        m_delegate.removeRefreshInstruction(refreshInstruction);
    }

    @Override
    public boolean isEventProvided() {
        return m_delegate.isEventProvided();
    }

    @Override
    public void addRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
        m_delegate.addRefreshInstruction(refreshInstruction);
    }

    @Override
    public boolean isAvailable() {
        return m_delegate.isAvailable();
    }

    @Override
    public String getName() {
        return m_delegate.getName();
    }

    @Override
    public void addVariableListener(DAVariableListener listener) {
        m_delegate.addVariableListener(listener);
    }

    @Override
    public void removeVariableListener(DAVariableListener listener) {
        m_delegate.removeVariableListener(listener);
    }

    @Override
    public byte[] readAsBytes() throws DAException {
        try {
            // The raw bytes come from the delegate's readAsBytes run on the executor, and any
            // executor failure becomes the cause of a DAException.
            return m_device.getDeviceModelExecutor().invokeAndWait(() -> m_delegate.readAsBytes());
        } catch (InterruptedException | ExecutionException e) {
            throw new DAException(e);
        }
    }

    @Override
    public IDANode read() throws DAException {
        // Upload variable from device (if a device connection is present and indicated so)
        if (m_device.isOnline() && m_forceReadVariableFromDevice) {
            // The whole upload is one executor task, and read waits for it before submitting the
            // read below, so the read sees the uploaded value.
            try {
                m_device.getDeviceModelExecutor().invokeAndWait(() -> {
                    // Suspend cyclic jobs while uploading
                    ISclRefreshManager l_refresh = m_device.getRefreshManager();
                    // Cyclic jobs are suspended before the upload starts; the finally block
                    // resumes them even when uploadVariables throws, so a failed upload cannot
                    // leave them suspended.
                    l_refresh.suspendCyclicJobs();
                    try {
                        // The upload needs an ICoreVariable, so the core variable is looked up on
                        // the device by this proxy's name and sent as a one-element list.
                        m_device.getCommunicator().uploadVariables(
                                Arrays.<ICoreVariable>asList(m_device.getCoreVariable(getName())), IGNORE_PROGRESS);
                    } finally {
                        l_refresh.resumeCyclicJobs();
                    }
                    // The task returns null because only its completion matters here.
                    return null;
                });
            } catch (InterruptedException | ExecutionException e) {
                // The failure is swallowed on purpose: read carries on and returns the possibly
                // stale model value. Only the message is logged at WARNING, and the full stack
                // trace only at FINEST.
                LOG.log(Level.WARNING,
                        "Failed to upload variable from device: " + e.getMessage()
                        + ". Returning value stored in device model.");
                LOG.log(Level.FINEST, "Failed to upload variable from device.", e);
            }
        }

        // This read runs on the device model executor, after any upload has finished.
        try {
            // Unlike an upload failure, a failure of this read is rethrown to the caller as a
            // DAException.
            return m_device.getDeviceModelExecutor().invokeAndWait(() -> m_delegate.read());
        } catch (InterruptedException | ExecutionException e) {
            throw new DAException(e);
        }
    }

    @Override
    public void write(IDANode value) throws DAException {
        try {
            // write has no result, so the task returns null just to fit invokeAndWait; the caller
            // still waits until the delegate's write has finished.
            m_device.getDeviceModelExecutor().invokeAndWait(() -> {
                m_delegate.write(value);
                return null;
            });
        } catch (InterruptedException | ExecutionException e) {
            throw new DAException(e);
        }
    }

    /**
     * These status queries and createValue below are forwarded on the caller's thread, not through
     * the executor.
     */
    @Override
    public boolean isWritable() {
        return m_delegate.isWritable();
    }

    @Override
    public boolean isSynchron() {
        return m_delegate.isSynchron();
    }

    @Override
    public boolean isReplayActive() {
        return m_delegate.isReplayActive();
    }

    @Override
    public boolean isModified() {
        return m_delegate.isModified();
    }

    @Override
    public boolean isConsistent() {
        return m_delegate.isConsistent();
    }

    @Override
    public DAUserLevel getVisibilityUserLevel() {
        return m_delegate.getVisibilityUserLevel();
    }

    @Override
    public DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }

    @Override
    public IDANode createValue() {
        return m_delegate.createValue();
    }
}
