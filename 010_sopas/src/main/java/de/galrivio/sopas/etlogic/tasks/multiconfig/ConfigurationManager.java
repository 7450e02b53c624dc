/*
 * Keeps an observable copy of the device's job list and its active job in step with device
 * variables, and turns user actions into queued device tasks. initialize() must run first: it
 * fills the list, registers listeners on the available-jobs and current-job-id variables, and
 * binds the enabled and per-action disabled flags. When the device reports changes, the list is
 * rebuilt and the active configuration is matched by id under the m_updating guard, so that echo
 * does not queue a select task. Add, remove, rename and clone calls each queue one task on the
 * global task manager. terminate() reverses the registrations.
 */
package de.galrivio.sopas.etlogic.tasks.multiconfig;

import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBooleanValue;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXOnChangeUpdating;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfiguration;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Default implementation of the {@link IDFXConfigurationManager} interface.
 *
 */
public class ConfigurationManager implements IDFXConfigurationManager {
	private static final Logger LOG = Logger.getLogger(ConfigurationManager.class.getName());

	/**
	 * Rebuilt only by updateAvailableConfigurations, so each entry is a Configuration; the tasks
	 * and updateCurrentConfiguration rely on this when they cast to read the id.
	 */
	private final ObservableList<IDFXConfiguration> m_configurations = FXCollections.observableArrayList();
	/**
	 * Any change made while m_updating is false queues a SelectConfigurationTask through the
	 * listener registered in the constructor.
	 */
	private final ObjectProperty<IDFXConfiguration> m_activeConfigProperty = new SimpleObjectProperty<>(null);
	/**
	 * Both event handler properties are only stored and returned by this class.
	 */
	private final ObjectProperty<EventHandler<ActionEvent>> m_onManageConfigurationProperty = new SimpleObjectProperty<>(
			null);
	private final ObjectProperty<EventHandler<ActionEvent>> m_onNewConfigurationProperty = new SimpleObjectProperty<>(
			null);
	/**
	 * Stays false until initialize binds it to the core device's online state.
	 */
	private final ReadOnlyBooleanWrapper m_enabledProperty = new ReadOnlyBooleanWrapper(false);
	/**
	 * All disabled flags start true, so every action reads as disabled until initialize binds
	 * them.
	 */
	private final ReadOnlyBooleanWrapper m_addConfigurationDisabled = new ReadOnlyBooleanWrapper(true);
	private final ReadOnlyBooleanWrapper m_updateConfigurationDisabled = new ReadOnlyBooleanWrapper(true);
	private final ReadOnlyBooleanWrapper m_cloneConfigurationDisabled = new ReadOnlyBooleanWrapper(true);
	private final ReadOnlyBooleanWrapper m_removeConfigurationDisabled = new ReadOnlyBooleanWrapper(true);
	private final ReadOnlyBooleanWrapper m_selectConfigurationDisabled = new ReadOnlyBooleanWrapper(true);
	private final IETDevice m_device;
	private final IGlobalTaskManager m_taskManager;
	private final DFXModel m_model;
	private final ChangeListener<IDANode> m_availableConfigurationsListener;
	private final ChangeListener<IDANode> m_currentConfigurationListener;
	/**
	 * Created in initialize and disposed in terminate; they must exist before terminate runs.
	 */
	private IDFXOnChangeUpdating m_availableUpdating;
	private IDFXOnChangeUpdating m_currentUpdating;
	/**
	 * True only while updateCurrentConfiguration runs, so a device-driven change of the active
	 * property does not send a select command back to the device.
	 */
	private boolean m_updating = false;
	private IDFXVariable m_varCurrentConfiguration;
	private IDFXVariable m_varAvailableConfigurations;
	private IDFXReadOnlyBooleanValue m_jobListFullValue;
	private IDFXVariable m_varJobListFull;
	private IDFXOnChangeUpdating m_varJobListFullUpdating;

	/**
	 * Creates an instance of the {@link ConfigurationManager} class.
	 *
	 * @param taskManager
	 *            A reference to the global task manager.
	 * @param device
	 *            A reference to the device object.
	 * @param model
	 *            A reference to the idefix model.
	 */
	public ConfigurationManager(IGlobalTaskManager taskManager, IETDevice device, DFXModel model) {
		// Initialize
		m_taskManager = taskManager;
		m_device = device;
		m_model = model;

		// Create the listeners
		m_availableConfigurationsListener = new AvailableConfigurationsListener();
		// Kept in fields so terminate can remove the same instances it registered.
		m_currentConfigurationListener = new CurrentConfigurationListener();

		// Setup change listener for active config
		m_activeConfigProperty.addListener((prop, oldValue, newValue) -> {
			// Values set from outside the guard, including the default pick in
			// updateAvailableConfigurations, reach the device as a select task.
			if (!m_updating) {
				m_taskManager.enqueue(new SelectConfigurationTask(m_device, newValue));
			}
		});
	}

	/**
	 * Must be called once before jobSpaceFullProperty or isJobSpaceFull, which read a value
	 * created here. The list is filled before the listeners are added. The active configuration is
	 * set here only when the device reports no current id; otherwise it stays unset until the
	 * current-id variable changes.
	 */
	public void initialize() {
		// Initialize isEnabled property
		m_enabledProperty.bind(Bindings.createBooleanBinding(() -> {
			// The binding depends only on modelStateProperty, so the online state is re-read when
			// the model state changes.
			return m_device.getCoreDevice().isOnline();
		} , m_device.modelStateProperty()));

		// Store some variables aka nodes for better access lateron
		m_varAvailableConfigurations = m_model.getDevice().getVariable("mjAvailableJobs");
		m_varCurrentConfiguration = m_model.getDevice().getVariable("mjCurrentJobId");
		m_varJobListFull = m_model.getDevice().getVariable("mjJobListFull");

		// Update the available configurations
		updateAvailableConfigurations(m_varAvailableConfigurations.getValue());

		// Register change listener for the variables
		m_varAvailableConfigurations.valueProperty().addListener(m_availableConfigurationsListener);
		m_varCurrentConfiguration.valueProperty().addListener(m_currentConfigurationListener);

		// Make sure that FX updates this var
		m_availableUpdating = m_model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(
				m_varAvailableConfigurations);
		m_currentUpdating = m_model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(
				m_varCurrentConfiguration);

		// Initialize the job list full property
		m_jobListFullValue = m_model.getDeviceContext().getDescriptorFactory().getBoolean(DFXCidItemType.VARIABLE,
				"mjJobListFull").createReadOnlyValue();
		m_varJobListFullUpdating = m_model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(
				m_varJobListFull);

		// Bind the disabled properties
		m_addConfigurationDisabled.bind(m_model.getDevice().getMethod("mjAddJob").writableProperty().not());
		m_updateConfigurationDisabled.bind(m_model.getDevice().getMethod("mjUpdateJobLabel").writableProperty().not());
		m_cloneConfigurationDisabled.bind(m_model.getDevice().getMethod("mjCloneJob").writableProperty().not());
		m_removeConfigurationDisabled.bind(m_model.getDevice().getMethod("mjRemoveJob").writableProperty().not());
		m_selectConfigurationDisabled.bind(m_model.getDevice().getMethod("mjSelectJob").writableProperty().not());
	}

	/**
	 * Counterpart of initialize and valid only after it. Afterwards jobSpaceFullProperty has no
	 * value object to return.
	 */
	public void terminate() {
		IDFXVariable l_varAvailableConfigurations = m_model.getDevice().getVariable("mjAvailableJobs");

		// Dispose all updating instances
		m_availableUpdating.dispose();
		m_currentUpdating.dispose();
		m_varJobListFullUpdating.dispose();

		// Unregister the change listeners
		l_varAvailableConfigurations.valueProperty().removeListener(m_availableConfigurationsListener);
		m_varCurrentConfiguration.valueProperty().removeListener(m_currentConfigurationListener);

		// Reset the idefix variables
		m_jobListFullValue = null;
		m_varJobListFull = null;

		// Unbind the disabled properties
		m_addConfigurationDisabled.unbind();
		m_updateConfigurationDisabled.unbind();
		m_cloneConfigurationDisabled.unbind();
		m_removeConfigurationDisabled.unbind();
		m_selectConfigurationDisabled.unbind();
	}

	@Override
	public ObjectProperty<EventHandler<ActionEvent>> onManageConfigurationProperty() {
		return m_onManageConfigurationProperty;
	}

	@Override
	public void setOnManageConfiguration(EventHandler<ActionEvent> eventHandler) {
		m_onManageConfigurationProperty.set(eventHandler);
	}

	@Override
	public EventHandler<ActionEvent> getOnManageConfiguration() {
		return m_onManageConfigurationProperty.get();
	}

	@Override
	public void addConfiguration(String configurationName, IDFXHandler<Number> resultHandler,
			IDFXHandler<Exception> exceptionHandler) {
		// The checks run on the caller's thread before anything is queued, so bad arguments fail
		// at once instead of inside the task.
		Objects.requireNonNull(configurationName, "configurationName must not be null");
		Objects.requireNonNull(resultHandler, "resultHandler must not be null");
		Objects.requireNonNull(exceptionHandler, "exceptionHandler must not be null");

		// Create the result handler
		IResultHandler<Number> l_resultHandler = new FXResultHandler<Number>() {

			@Override
			protected void doHandleResult(Number result) {
				resultHandler.handle(result);
			}

			@Override
			protected void doHandleException(Exception exception, boolean isCancelled) {
				// The isCancelled flag is not passed on, so a cancelled task also reaches
				// exceptionHandler as an exception.
				exceptionHandler.handle(exception);
			}
		};

		// Enqueue the task
		m_taskManager.enqueue(new AddConfigurationTask(m_device, l_resultHandler, configurationName));
	}

	@Override
	public void removeConfiguration(IDFXConfiguration configuration, IDFXHandler<Exception> exceptionHandler) {
		// Only configuration is checked; exceptionHandler may be null and is then skipped through
		// the Optional.
		Objects.requireNonNull(configuration, "configuration must not be null");

		// Create the result handler
		IResultHandler<Void> l_resultHandler = new FXResultHandler<Void>() {
			@Override
			protected void doHandleException(Exception exception, boolean isCancelled) {
				Optional.ofNullable(exceptionHandler).ifPresent(handler -> handler.handle(exception));
			}
		};

		// Enqueue the task
		m_taskManager.enqueue(new RemoveConfigurationTask(m_device, l_resultHandler, configuration));
	}

	@Override
	public void updateConfigurationName(IDFXConfiguration configuration, String name) {
		Objects.requireNonNull(configuration, "configuration must not be null");
		Objects.requireNonNull(name, "name must not be null");
		// An empty label is rejected, but a label of only spaces such as " " passes.
		if (name.isEmpty()) {
			throw new IllegalArgumentException("The label must not be empty.");
		}

		// Create the result handler
		IResultHandler<Void> l_resultHandler = new FXResultHandler<Void>() {

		};

		// Enqueue the task
		m_taskManager.enqueue(new UpdateConfigurationNameTask(m_device, l_resultHandler, configuration, name));
	}

	@Override
	public void cloneConfiguration(IDFXConfiguration configuration, IDFXHandler<Exception> exceptionHandler) {
		// As with removal, a null exceptionHandler is allowed and simply not called.
		Objects.requireNonNull(configuration, "configuration must not be null");

		// Create the result handler
		IResultHandler<Void> l_resultHandler = new FXResultHandler<Void>() {
			@Override
			protected void doHandleException(Exception exception, boolean isCancelled) {
				Optional.ofNullable(exceptionHandler).ifPresent(handler -> handler.handle(exception));
			};
		};

		// Enqueue the task
		m_taskManager.enqueue(new CloneConfigurationTask(m_device, l_resultHandler, configuration));
	}

	@Override
	public ObservableList<IDFXConfiguration> getConfigurations() {
		return m_configurations;
	}

	@Override
	public ObjectProperty<IDFXConfiguration> activeConfigurationProperty() {
		return m_activeConfigProperty;
	}

	/**
	 * When called outside updateCurrentConfiguration, this queues a select task on the device.
	 */
	@Override
	public void setActiveConfiguration(IDFXConfiguration configuration) {
		m_activeConfigProperty.set(configuration);
	}

	@Override
	public IDFXConfiguration getActiveConfiguration() {
		return m_activeConfigProperty.get();
	}

	@Override
	public ReadOnlyBooleanProperty enabledProperty() {
		return m_enabledProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isEnabled() {
		return m_enabledProperty.get();
	}

	@Override
	public ObservableBooleanValue jobSpaceFullProperty() {
		// Requires initialize; the value comes from the mjJobListFull read-only descriptor.
		return m_jobListFullValue.valueProperty();
	}

	@Override
	public boolean isJobSpaceFull() {
		return jobSpaceFullProperty().get();
	}

	@Override
	public ReadOnlyBooleanProperty addConfigurationDisabledProperty() {
		return m_addConfigurationDisabled.getReadOnlyProperty();
	}

	@Override
	public boolean isAddConfigurationDisabled() {
		return m_addConfigurationDisabled.get();
	}

	@Override
	public ReadOnlyBooleanProperty updateConfigurationDisabledProperty() {
		return m_updateConfigurationDisabled;
	}

	@Override
	public boolean isUpdateConfigurationDisabled() {
		return m_updateConfigurationDisabled.get();
	}

	@Override
	public ReadOnlyBooleanProperty cloneConfigurationDisabledProperty() {
		return m_cloneConfigurationDisabled;
	}

	@Override
	public boolean isCloneConfigurationDisabled() {
		return m_cloneConfigurationDisabled.get();
	}

	@Override
	public ReadOnlyBooleanProperty removeConfigurationDisabledProperty() {
		return m_removeConfigurationDisabled;
	}

	@Override
	public boolean isRemoveConfigurationDisabled() {
		return m_removeConfigurationDisabled.get();
	}

	@Override
	public ReadOnlyBooleanProperty selectConfigurationDisabledProperty() {
		return m_selectConfigurationDisabled;
	}

	@Override
	public boolean isSelectConfigurationDisabled() {
		return m_selectConfigurationDisabled.get();
	}

	/**
	 * Updates the available configurations for this device.
	 *
	 * @param newValue
	 *            The new value.
	 */
	private void updateAvailableConfigurations(IDANode newValue) {
		// Clearing fires one removal event, and the addAll below fires one addition event, instead
		// of one event per job.
		m_configurations.clear();

		// Do not use the list property, otherwise we will get a lot of change events
		ArrayList<Configuration> l_tmpList = new ArrayList<Configuration>();

		try {
			// If reading the children fails, the outer catch logs it and the list stays empty.
			for (IDANode l_jobNode : newValue.getChildren()) {
				// A failure on one job node is logged and that job is skipped; the remaining jobs
				// are still added.
				try {
					// Create configuration object
					int l_configurationId = l_jobNode.getChild("id").getNumber().intValue();
					String l_configurationLabel = l_jobNode.getChild("label").getString();

					// Get the bytes from the thumbnail node
					IDANode l_thumbnailArrayNode = l_jobNode.getChild("thumbnail");
					// The buffer is sized to the thumbnail array length and filled from index 0
					// through the core device's array helper.
					byte[] l_thumbnailBytes = new byte[l_thumbnailArrayNode.getArrayLength()];
					IDAArrayHelper l_arrayHelper = DAArrayHelperFactory.getInstance().createArrayHelper(
							m_device.getCoreDevice());
					l_arrayHelper.getArrayValue(l_thumbnailArrayNode, l_thumbnailBytes, 0, l_thumbnailArrayNode
							.getArrayLength());

					// Temporary store configuration in list
					Configuration l_configuration = new Configuration(l_configurationLabel, l_thumbnailBytes,
							l_configurationId);
					l_tmpList.add(l_configuration);

					// Update active configuration, if required
					if (getActiveConfiguration() == null && m_varCurrentConfiguration.getValue() == null) {
						setActiveConfiguration(l_configuration);
					}
				} catch (DAException e) {
					LOG.log(Level.SEVERE, "Error on updating the available configurations.", e);
				}
			}

			// Update the configurations in ONE single call
			m_configurations.addAll(l_tmpList);

			// Clear the temporary list
			l_tmpList.clear();
			l_tmpList = null;
		} catch (DAException e) {
			LOG.log(Level.SEVERE, "Error on updating the available configurations.", e);
		}
	}

	/**
	 * Updates the current configuration
	 *
	 * @param newValue
	 *            The new value.
	 */
	private void updateCurrentConfiguration(IDANode newValue) {
		// A null id leaves the active configuration unchanged.
		if (newValue == null) {
			return;
		}
		try {
			// Set before the property is touched and cleared in finally, so even a failed lookup
			// leaves the guard off.
			m_updating = true;

			// Get current id
			int l_currentConfigurationId = newValue.getNumber().intValue();

			// Select the active configuration
			IDFXConfiguration l_currentConfiguration = null;
			for (IDFXConfiguration l_configuration : m_configurations) {
				// Linear search by id; with jobs of ids 1, 2, 3 and a device id of 3, the third
				// entry is chosen.
				if (((Configuration) l_configuration).getId() == l_currentConfigurationId) {
					l_currentConfiguration = l_configuration;
					break;
				}
			}
			// Becomes null when no job has the device's id; thanks to the guard, no select task is
			// queued in either case.
			setActiveConfiguration(l_currentConfiguration);
		} catch (DAException e) {
			LOG.log(Level.SEVERE, "Error on updating the current configuration property.", e);
		} finally {
			m_updating = false;
		}
	}

	@Override
	public ObjectProperty<EventHandler<ActionEvent>> onNewConfigurationProperty() {
		return m_onNewConfigurationProperty;
	}

	@Override
	public void setOnNewConfiguration(EventHandler<ActionEvent> eventHandler) {
		m_onNewConfigurationProperty.set(eventHandler);
	}

	@Override
	public EventHandler<ActionEvent> getOnNewConfiguration() {
		return m_onNewConfigurationProperty.get();
	}

	/**
	 * Suggests a garbage collection, then prints the preamble and the JVM's total allocated heap
	 * in KiB using the default locale's grouping; for example, 268435456 bytes prints as 262144
	 * with locale separators.
	 */
	public static void printMemory(String preamble) {
		System.gc();
		Runtime l_runtime = Runtime.getRuntime();
		NumberFormat l_format = NumberFormat.getInstance();

		StringBuilder l_sb = new StringBuilder();
		long l_allocatedMemory = l_runtime.totalMemory();

		// A null preamble prints as the text "null" through String.valueOf.
		l_sb.append(new StringBuilder(String.valueOf(preamble)).append("\n").toString());
		l_sb.append(
				new StringBuilder("Allocated Memory: ").append(l_format.format((l_allocatedMemory / 1024))).toString());

		System.out.println(l_sb.toString());
	}

	/**
	 * Listener for changes of the available configurations.
	 *
	 */
	private class AvailableConfigurationsListener implements ChangeListener<IDANode> {

		/**
		 * The list is rebuilt first, then the current id is matched again, so the active property
		 * points to an object in the new list and not to a stale one.
		 */
		@Override
		public void changed(ObservableValue<? extends IDANode> observable, IDANode oldValue, IDANode newValue) {
			// Rebuild the list of available configurations
			updateAvailableConfigurations(newValue);

			// Make sure to update the current configuration
			updateCurrentConfiguration(m_varCurrentConfiguration.getValue());
		}

	}

	/**
	 * Listener for changes of the current configuration.
	 *
	 */
	private class CurrentConfigurationListener implements ChangeListener<IDANode> {

		/**
		 * Device-side changes of the current job id are routed through the guarded update, so they
		 * never go back to the device as select tasks.
		 */
		@Override
		public void changed(ObservableValue<? extends IDANode> observable, IDANode oldValue, IDANode newValue) {
			updateCurrentConfiguration(newValue);
		}

	}

}
