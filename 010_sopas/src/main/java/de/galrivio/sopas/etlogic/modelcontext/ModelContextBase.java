package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.IModelContextBase;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.DFXModelState;
import de.galrivio.sopas.idefix.model.api.IDFXDriverIdent;
import de.galrivio.sopas.idefix.model.api.IDFXReadRequestResult;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * This is the default implementation of a model context.
 * 
 */
public abstract class ModelContextBase implements IModelContextBase {
	private static final Logger LOG = Logger.getLogger(ModelContextBase.class.getName());

	private final IGlobalTaskManager m_globalTaskManager;
	private final ReadOnlyObjectProperty<DFXUnitSystem> m_unitSystemProperty;
	private final ReadOnlyObjectWrapper<DFXModelState> m_stateProperty;
	private final IDeviceModelStateMachine m_stateMachine;
	/**
	 * The binding is recomputed whenever the state machine's currentState property changes.
	 */
	private ObjectBinding<DFXModelState> m_stateBinding;

	protected List <IDFXFeature<? extends IDFXFeatureParameter, ?>> m_features;

	protected ModelContextBase(IDeviceModelStateMachine stateMachine,
			IGlobalTaskManager globalTaskManager, UnitSystemSwitch unitSystemSwitch) {
		m_stateMachine = stateMachine;
		m_globalTaskManager = globalTaskManager;

		m_stateProperty = new ReadOnlyObjectWrapper<>(null);
		// Maps by ordinal: ModelState at ordinal 3 becomes DFXModelState.values()[3]. Both enums
		// must keep the same order, and DFXModelState needs at least as many constants, or an
		// ArrayIndexOutOfBoundsException is thrown.
		m_stateBinding = Bindings.createObjectBinding(() -> {
			// Maps the state machine's state to the model state with the same ordinal
			ModelState l_currentState = m_stateMachine.getCurrentState();
			if (l_currentState != null) {
				return DFXModelState.values()[l_currentState.ordinal()];
			}
			return null;
		}, m_stateMachine.currentState());
		// Bound, so the state follows the state machine only. Callers get a read-only view.
		m_stateProperty.bind(m_stateBinding);

		// Logs each state change
		m_stateMachine.currentState().addListener((observable, oldState, newState) ->
		LOG.fine("New state in model context: " + newState));

		m_features = new ArrayList <>();

		// Without a unit system switch, getUnitSystemProperty() returns null.
		m_unitSystemProperty = (unitSystemSwitch != null) ? unitSystemSwitch.globalDFXUnitSystemProperty() : null;
	}

	/**
	 * @return The global used unit system
	 */
	protected ReadOnlyObjectProperty<DFXUnitSystem> getUnitSystemProperty() {
		return m_unitSystemProperty;
	}

	public IDeviceModelStateMachine getStateMachine() {
		return m_stateMachine;
	}

	public ReadOnlyObjectProperty<DFXModelState> modelStateProperty() {
		return m_stateProperty.getReadOnlyProperty();
	}
	
    public DFXModelState getModelState() {
        return modelStateProperty().get();
    }

	/**
	 * Getter for the global task manager.
	 *
	 * @return the global task manager
	 */
	protected final IGlobalTaskManager getGlobalTaskManager() {
		return m_globalTaskManager;
	}

	/**
	 * @return the underlying device model
	 */
	public abstract DFXModel getModel();

	/**
	 * All lifecycle callbacks are no-ops here. Subclasses override only the ones they need.
	 */
	@Override
	public void onRunning() {
		// intentionally left blank
	}

	@Override
	public void onConfigure() {
		// intentionally left blank
	}

	@Override
	public void onSetCommunication() {
		// intentionally left blank
	}

	@Override
	public void onRemoveCommunication() {
		// intentionally left blank
	}

	@Override
	public void onGoingOnline() {
		// intentionally left blank
	}

	@Override
	public void onGoingOnlineFailed() {
		// intentionally left blank
	}

	@Override
	public void onOnline() {
		// intentionally left blank
	}

	@Override
	public void onGoingOffline() {
		// intentionally left blank
	}

	@Override
	public void onOffline() {
		// intentionally left blank
	}

	@Override
	public void onCheckConnection() {
		// intentionally left blank
	}

	@Override
	public void onCheckConnectionSucceeded() {
		// intentionally left blank
	}

	@Override
	public void onCheckConnectionFailed() {
		// intentionally left blank
	}

	@Override
	public void onDestroy() {
		// intentionally left blank
	}

	/**
     * Reports communication state changes to the state machine.
     *
     * @param oldState
     *            the comm state we have now
     * @param newState
     *            the comm state we switch to
     */
    protected final void reportCommStateChange(CommState oldState, CommState newState) {

        // Only three comm-state transitions are mapped. All others are logged at FINE and ignored.
        // Any failure in triggering a transition is logged as SEVERE and rethrown unchecked.
        try {
            // map the comm state change to a model state transition
            if (oldState == CommState.ONLINE && newState == CommState.CHECK_CONNECTION) {
                LOG.log(Level.FINE, "Transit to CHECK_CONNECTION");
                getStateMachine().triggerTransition(ModelState.CHECK_CONNECTION);
            } else if (oldState == CommState.CHECK_CONNECTION && newState == CommState.ONLINE) {
                LOG.log(Level.FINE, "Transit to ONLINE");
                getStateMachine().triggerTransition(ModelState.ONLINE);
            } else if (oldState == CommState.CHECK_CONNECTION && newState == CommState.GOING_OFFLINE) {
                // Going offline while checking the connection maps to COMMUNICATION_SET, not to an
                // offline model state.
                LOG.log(Level.FINE, "Transit to COMMUNICATION_SET");
                getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
            } else {
                LOG.log(Level.FINE,
                        "Ignoring CommState-transition ('" + oldState + "'-->'" + newState + "').");
            }
        } catch (Exception e) {
            LOG.severe(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Executes an upload variables task.
     * After finishing, the result is provided in the returned CompletableFuture
     *
     * @param task the task to execute
     * @param executor used to executed the upload task and to handle the upload result
     * @return the result
     */
    protected CompletableFuture <IDFXReadRequestResult> runUploadCompletable(UploadVariablesTask task, DeviceModelExecutor executor) {

        Objects.requireNonNull(task, "task must not be null");
        Objects.requireNonNull(executor, "executor must not be null");

        // Completed exactly once, with either a result or the failure.
        final CompletableFuture <IDFXReadRequestResult> l_result = new CompletableFuture <IDFXReadRequestResult>();
        Runnable l_doUpload = () -> {
            try {
                // The task is executed with a null argument.
                task.execute(null);
                // The result carries no data. Only normal completion signals a successful upload.
                l_result.complete(new ReadRequestResult());
            } catch (final Throwable e) {
                LOG.log(Level.WARNING, "Error while executing upload variables task: " + e.getMessage());
                LOG.log(Level.FINEST, "Error while executing upload variables task", e);
                l_result.completeExceptionally(e);
            }
        };

        // Note: we check for device model executor thread to execute
        // the runnable immediately
        if (executor.isExecutorThread()) {
            l_doUpload.run();
        } else {
            executor.invokeLater(() -> {
                l_doUpload.run();
                return null;
            });
        }
        return l_result;
    }

	/**
	 * Returns the live list, not a copy, so changes made by callers affect this context.
	 */
	public List <IDFXFeature<? extends IDFXFeatureParameter, ?>> getFeatures() {
		return m_features;
	}

	/**
	 * Returns the first feature of the given type or empty optional if no such feature is present.
	 * @param type FeatureType
	 * @return Optional.of(feature) the first feature of the given type.
	 * If matched feature not present, it returns Optional.empty().
	 */
	public Optional<IDFXFeature<? extends IDFXFeatureParameter, ?>> getFeature(FeatureType type) {
		// Every feature in the list must be a FeatureImpl, or this throws ClassCastException. The
		// first match in list order wins.
		return m_features.stream().filter(f -> {
			if (((FeatureImpl<?, ?>) f).getFeatureType() == type) {
				return true;
			}
			return false;
		}).findFirst();
	}

	protected final boolean checkCompatibility(final IDFXDriverIdent driverIdentInUse, final IDFXDriverIdent driverIdentToValidate) {
		// driverIdentToValidate and its version must be non-null.
		return checkCompatibility(driverIdentInUse, driverIdentToValidate.getName(), driverIdentToValidate.getVersion().toVersionString());
	}

	public final boolean checkCompatibility(final IDFXDriverIdent driverIdentInUse, final String name, final String version) {

		// check compatibility (optional compatibility)
		final IDeviceMatcher l_matcher = AppContext.getBean("DeviceMatcher", IDeviceMatcher.class);

		// creates ident of current device
		final Ident l_ident = new Ident(driverIdentInUse.getName(), driverIdentInUse.getVersion().toVersionString());

		final DeviceMatcher.MatchType l_matchType = l_matcher.findMatchType(l_ident, name, version);

		// Only a perfect or compatibility match counts as compatible. A null or any other match
		// type returns false.
		if ((l_matchType == null)
				|| ((l_matchType != DeviceMatcher.MatchType.PERFECT_MATCH) && (l_matchType != DeviceMatcher.MatchType.COMPATIBILITY_MATCH))) {
			return false;
		}

		return true;
	}

}
