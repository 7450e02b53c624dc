package de.galrivio.sopas.idefix.model.api.feature;

import de.galrivio.sopas.idefix.model.api.DFXModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Parameter transfer object for calling app features (usually called within controllers).
 */
public interface IDFXFeatureParameter {
	<R> void invokeLaterOnDeviceExecutor(Callable<R> callable);
	<V> V invokeAndWaitOnDeviceExecutor(Callable<V> callable) throws InterruptedException, ExecutionException;
	<M extends DFXModel> M getModel();
}
