package de.galrivio.sopas.etlogic.features;

import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Abstract base class to supply common reusable functionality.
 *
 */
public abstract class FeatureParameterBase implements IDFXFeatureParameter {
	
	private final DeviceModelExecutor m_deviceModelExecutor;
	private final DFXModel m_model;
	
	/**
	 * Constructor.
	 * @param deviceModelExecutor specifies the executor which is responsible for
	 * the invocations on the device model.
	 * @param model specify the device model.
	 */
	public FeatureParameterBase(DeviceModelExecutor deviceModelExecutor, DFXModel model) {
		this.m_deviceModelExecutor = deviceModelExecutor;
		this.m_model = model;
	}
	
	
	/**
	 * Queues the callable and returns at once; its result and any exception are not passed back to
	 * the caller.
	 */
	public final <R> void invokeLaterOnDeviceExecutor(Callable<R> callee) {
		m_deviceModelExecutor.invokeLater(callee);
	}
	
	
	/**
	 * Blocks until the executor has run the callable; a failure inside it arrives as
	 * ExecutionException.
	 */
	public final <V> V invokeAndWaitOnDeviceExecutor(Callable<V> callee)
		throws InterruptedException, ExecutionException {
		return m_deviceModelExecutor.invokeAndWait(callee);
	}
	
	
	/**
	 * Unchecked cast to whatever type the caller expects; a mismatch fails with ClassCastException
	 * at the caller's assignment, not here.
	 */
	public final <M extends DFXModel> M getModel() {
		return (M) m_model;
	}
}
