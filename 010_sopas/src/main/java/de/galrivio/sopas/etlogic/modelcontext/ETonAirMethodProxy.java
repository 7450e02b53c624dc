/*
 * Wraps one IDAMethod so that invoke runs on the owning device's model executor and the caller
 * waits for its result. All other calls, including interrupt and listener registration, go
 * straight to the delegate on the caller's thread. Interruption or execution failures from the
 * executor reach the caller as a DAException.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Class that implements {@link IDAMethod} and forwards all method calls to a specified delegate.
 * Invocations are executed by the device model executor.
 * 
 */
public class ETonAirMethodProxy implements IDAMethod {

    private final ICoreDevice m_device;
    private final IDAMethod m_delegate;

    /**
     * Both arguments are required, and a null one throws NullPointerException naming it; the
     * device is used only to reach its model executor in invoke.
     */
    public ETonAirMethodProxy(IDAMethod delegate, ICoreDevice device) {
        m_delegate = Objects.requireNonNull(delegate, "delegate is null");
        m_device = Objects.requireNonNull(device, "device is null");
    }

    @Override
    public String getName() {
        return m_delegate.getName();
    }

    @Override
    public boolean isAvailable() {
        return m_delegate.isAvailable();
    }

    @Override
    public DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }

    @Override
    public IDANode createArgs() {
        return m_delegate.createArgs();
    }

    @Override
    public IDANode createResult() {
        return m_delegate.createResult();
    }

    @Override
    public DAMethodState getMethodState() {
        return m_delegate.getMethodState();
    }

    @Override
    public IDANode invoke(IDANode args) throws DAException {
        try {
            // The lambda calls the delegate's invoke on the executor, and the node it returns is
            // passed back unchanged.
            return m_device.getDeviceModelExecutor().invokeAndWait(() -> m_delegate.invoke(args));
        } catch (InterruptedException | ExecutionException e) {
            // The InterruptedException or ExecutionException becomes the cause of the new
            // DAException, so callers see one checked exception type.
            throw new DAException(e);
        }
    }

    @Override
    public void interrupt() throws DAException {
        // This runs on the caller's thread rather than being queued on the executor.
        m_delegate.interrupt();
    }

    @Override
    public void addMethodListener(DAMethodListener listener) {
        m_delegate.addMethodListener(listener);
    }

    @Override
    public void removeMethodListener(DAMethodListener listener) {
        m_delegate.removeMethodListener(listener);
    }
}
