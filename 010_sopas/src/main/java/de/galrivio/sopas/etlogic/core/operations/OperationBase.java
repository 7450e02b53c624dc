/*
 * Abstract Callable base that keeps the device, the device model state machine and the message box
 * handler given at construction. Each operation subclass then implements only call() and reaches
 * these collaborators through the getters.
 */
package de.galrivio.sopas.etlogic.core.operations;

import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public abstract class OperationBase<T> implements Callable<T> {
    
    private final IETDevice m_device;
    
    private final IDeviceModelStateMachine m_stateMachine;
    
    private final IMessageBoxHandler m_msgBoxHandler;

    /**
     * Arguments are stored as given; null is not rejected.
     */
    protected OperationBase(IETDevice device, IDeviceModelStateMachine stateMachine, IMessageBoxHandler msgBoxHandler) {
        m_device = device;
        m_stateMachine = stateMachine;
        m_msgBoxHandler = msgBoxHandler;
    }

    public IETDevice getDevice() {
        return m_device;
    }

    public IDeviceModelStateMachine getStateMachine() {
        return m_stateMachine;
    }

    public IMessageBoxHandler getMsgBoxHandler() {
        return m_msgBoxHandler;
    }
    
}
