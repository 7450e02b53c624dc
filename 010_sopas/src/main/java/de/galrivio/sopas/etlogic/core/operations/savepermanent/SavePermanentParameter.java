package de.galrivio.sopas.etlogic.core.operations.savepermanent;

import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSavePermanentParameter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * A combined feature parameter for the save permanent feature. It provides the model and access to
 * the device model executor.
 *
 */
public class SavePermanentParameter implements IDFXSavePermanentParameter
{

    /** Model to be saved permanently. */
    private final DFXModel          m_model;
    /** Device model executor for the model to be saved permanently. */
    private final DeviceModelExecutor   m_deviceModelExecutor;

    /**
     * Constructor with explicite settings.
     *
     * @param p_deviceModelExecutor
     *            Device model executor for the model.
     * @param p_model
     *            Model to be saved permanently.
     */
    public SavePermanentParameter(DeviceModelExecutor p_deviceModelExecutor, DFXModel p_model)
    {
        // Both values are stored as given. The executor is the one that all calls below are routed
        // to.
        m_deviceModelExecutor = p_deviceModelExecutor;
        
        m_model = p_model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <R> void invokeLaterOnDeviceExecutor(Callable<R> callee)
    {
        // Queued without waiting. The callable's result and any exception are not returned to the
        // caller here.
        m_deviceModelExecutor.invokeLater(callee);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <V> V invokeAndWaitOnDeviceExecutor(Callable<V> callee)
        throws InterruptedException, ExecutionException
    {
        // Blocks until the callable finishes on the device executor. A failure there arrives as
        // ExecutionException.
        return m_deviceModelExecutor.invokeAndWait(callee);
    }

    /**
     * {@inheritDoc}
     *
     * @see de.galrivio.sopas.idefix.model.api.feature.IDFXSavePermanentParameter#getModel()
     */
    @Override
    public <M extends DFXModel> M getModel()
    {
        // Unchecked cast. The caller chooses M, and a wrong choice fails with ClassCastException
        // where the result is assigned.
        return (M)m_model;
    }
}
