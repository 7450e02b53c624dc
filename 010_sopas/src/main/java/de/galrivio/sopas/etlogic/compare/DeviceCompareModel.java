/*
 * Holds the state behind a device comparison: the project's available devices narrowed by a
 * case-insensitive label filter, the at most two compared devices, the compare tree built from
 * them, an edit flag and a log. Adding the second device enqueues a tree build on the global task
 * manager, and ResultHandler stores the resulting root; removing a compared device clears the
 * root. The model drops devices the project removes. It also watches each compared device's user
 * level, checking the levels on a timer thread and offering a rebuild when they changed. Copy and
 * export are handed to tasks on the same task manager.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.compare.export.DeviceCompareExporter;
import de.galrivio.sopas.etlogic.compare.export.ExportDeviceCompareTreeTask;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.collections.transformation.FilteredList;

public class DeviceCompareModel implements IDeviceCompareModel
{
  //================================================================================
  // Members
  //================================================================================

  private static final Logger LOG = Logger.getLogger(DeviceCompareModel.class.getName());

  /**
   * Milliseconds the timer waits after a user-level change before comparing levels.
   */
  private static final long DELAY_FOR_HANDLE_USERLEVELCHANGED = 1000L;

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceCompareModel.class);

  /**
   * With both limits at 2, a tree can only be built from exactly two devices.
   */
  private static final int MIN_REQUIRED_DEVICES = 2;

  // TODO currently limited to 2 devices at maximum.
  private static final int MAX_SUPPORTED_DEVICES = 2;

  private final IGlobalTaskManager m_globalTaskManager;

  /**
   * The timer runs on a daemon thread, so pending checks do not keep the JVM running.
   */
  private final Timer m_timer;

  private final IDeviceCompareLogger m_logger;

  private final FilteredList<IETDevice> m_availableDevices;

  private final ObservableList<IETDevice> m_devicesToCompare;

  /**
   * Last-known user level of each compared device. It is also the lock under which
   * m_devicesToCompare and this map change together.
   */
  private final Map<IETDevice, DAUserLevel> m_userlevel;

  private final StringProperty m_deviceFilterProperty;

  private final ObjectProperty<ITreeNode> m_treeProperty;

  private final BooleanProperty m_buildingProperty;

  private final BooleanProperty m_editEnabledProperty;

  private final ChangeListener<DAUserLevel> m_userLevelChangedListener;

  /**
   * Held in a field because the project only gets a weak wrapper of it; without this strong
   * reference the listener could be collected, and device removals from the project would go
   * unnoticed.
   */
  private final ListChangeListener<IETDevice> m_devicesChangedListener;

  /**
   * Used for the user-level question and the build-failure dialog, so it has to be set before
   * either can occur; DeviceCompareWindowManager sets it right after creating the window.
   */
  private IMessageBoxHandler m_messageBoxHandler;

  //================================================================================
  // Ctors
  //================================================================================

  public DeviceCompareModel()
  {
    this(false);
  }

  public DeviceCompareModel(boolean editEnabled)
  {
    this(AppContext.getBean("Project", Project.class), AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class), editEnabled);
  }

  public DeviceCompareModel(Project project, IGlobalTaskManager globalTaskManager, boolean editEnabled)
  {
    m_devicesToCompare = FXCollections.observableArrayList();
    m_globalTaskManager = globalTaskManager;
    m_userlevel = new HashMap<>();
    m_treeProperty = new SimpleObjectProperty<>(null);
    m_buildingProperty = new SimpleBooleanProperty(false);
    m_timer = new Timer("device-compare-timer", true);
    m_logger = new DeviceCompareLogger();
    m_devicesChangedListener = this::handleDevicesChanged;
    // The weak wrapper lets the project stop referencing this listener once the model itself is no
    // longer reachable.
    project.devicesProperty().addListener(new WeakListChangeListener<>(m_devicesChangedListener));
    // A null predicate keeps every available device; handleDeviceFilterChanged swaps predicates on
    // this view.
    m_availableDevices = project.getAvailableDevices().filtered(null);
    m_deviceFilterProperty = new SimpleStringProperty("");
    m_deviceFilterProperty.addListener(this::handleDeviceFilterChanged);
    m_userLevelChangedListener = this::handleUserLevelChanged;
    m_editEnabledProperty = new SimpleBooleanProperty();
    m_editEnabledProperty.set(editEnabled);
  }

  //================================================================================
  // Methods
  //================================================================================

  private void handleDeviceFilterChanged(ObservableValue<? extends String> observable, String oldFilter, String newFilter)
  {
    // Null and empty filters both show every device, so clearDeviceFilter, which sets null, acts
    // like an empty string.
    if ((newFilter == null) || newFilter.isEmpty()) {
      m_availableDevices.setPredicate(null);
    }
    else {
      // Matches a case-insensitive substring of the label: filter "Ab" keeps a device labelled
      // "xaby".
      m_availableDevices.setPredicate(device -> device.getLabel().toLowerCase().contains(newFilter.toLowerCase()));
    }
  }

  private void handleDevicesChanged(ListChangeListener.Change<? extends IETDevice> change)
  {
    while (change.next()) {
      // removeDevice returns false for devices that were not being compared, so every device the
      // project removes can be passed on.
      change.getRemoved().forEach(device -> removeDevice(device));
    }
  }

  private void handleUserLevelChanged(ObservableValue<? extends DAUserLevel> observable, DAUserLevel oldUserLevel,
      DAUserLevel newUserLevel)
  {
    // delayed check of the current user levels against the last known ones
    m_timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        // Runs on the timer thread and may block on a dialog; the lock is not held while waiting.
        HashMap<IETDevice, DAUserLevel> l_userLevel = new HashMap<>();
        boolean l_changed;
        synchronized (m_userlevel) {
          m_devicesToCompare.forEach(device -> l_userLevel.put(device, device.getUserLevel()));
          // Compares a snapshot of the compared devices' current levels with the last-known map.
          l_changed = !l_userLevel.equals(m_userlevel);
        }
        if (l_changed) {
          // Without a built tree the new levels are only recorded, and no question is asked.
          if (getRoot() != null) {
            MessageOption l_answer = m_messageBoxHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create()
                .dialogTitle(RES.getString("questions.userlevelchanged.title")).title(RES.getString("questions.userlevelchanged.title"))
                .message(RES.getString("questions.userlevelchanged.message")).hideCancel() //
                .build());

            if (l_answer == MessageOption.YES) {
              synchronized (m_userlevel) {
                // Levels are read again after the answer, since they may have changed while the
                // dialog was open.
                m_devicesToCompare.forEach(device -> l_userLevel.put(device, device.getUserLevel()));
              }
              buildDeviceCompareTree();
            }
          }
          synchronized (m_userlevel) {
            // Drops devices removed from the comparison while the check ran, so their entries are
            // not put back into the last-known map.
            l_userLevel.keySet().retainAll(m_devicesToCompare);
            m_userlevel.putAll(l_userLevel);
          }
        }
      }
    }, DELAY_FOR_HANDLE_USERLEVELCHANGED);
  }

  public void setMessageBoxHandler(IMessageBoxHandler handler)
  {
    m_messageBoxHandler = handler;
  }

  @Override
  public int getMaxSupportedNumOfDevices()
  {
    return MAX_SUPPORTED_DEVICES;
  }

  @Override
  public boolean isAddingPossible(IETDevice device)
  {
    // Returns false for null, for a device already compared, or once MAX_SUPPORTED_DEVICES are
    // present.
    if ((device == null) || (m_devicesToCompare.size() >= MAX_SUPPORTED_DEVICES) || m_devicesToCompare.contains(device)) {
      return false;
    }
    return true;
  }

  @Override
  public boolean addDevice(IETDevice device)
  {
    if (!isAddingPossible(device)) {
      return false;
    }

    boolean l_result;
    // The list and the level map change under one lock, so the timer check sees them in step.
    synchronized (m_userlevel) {
      l_result = m_devicesToCompare.add(device);
      if (l_result) {
        m_userlevel.put(device, device.getUserLevel());
      }
    }
    if (l_result) {
      device.userLevelProperty().addListener(m_userLevelChangedListener);
      m_logger.log(LogEntry.info(RES.getMessage("log.info.device.added", device.getLabel())));

      // build automatically as soon as enough devices are added
      if (m_devicesToCompare.size() >= MIN_REQUIRED_DEVICES) {
        buildDeviceCompareTree();
      }
    }
    return l_result;
  }

  @Override
  public boolean removeDevice(IETDevice device)
  {
    boolean l_result;
    synchronized (m_userlevel) {
      l_result = m_devicesToCompare.remove(device);
      if (l_result) {
        m_userlevel.remove(device);
      }
    }
    if (l_result) {
      device.userLevelProperty().removeListener(m_userLevelChangedListener);
      // The existing tree covered the removed device, so it is discarded.
      m_treeProperty.set(null);
      m_logger.log(LogEntry.info(RES.getMessage("log.info.device.removed", device.getLabel())));
    }
    return l_result;
  }

  @Override
  public void removeAll()
  {
    m_treeProperty.set(null);
    // Listeners are detached before the list is cleared, because the list is the only record of
    // which devices carry them.
    m_devicesToCompare.forEach(device -> device.userLevelProperty().removeListener(m_userLevelChangedListener));
    synchronized (m_userlevel) {
      m_devicesToCompare.clear();
      m_userlevel.clear();
    }
  }

  @Override
  public void buildDeviceCompareTree()
  {
    if (isBuildingDeviceCompareTreePossible()) {
      // The task gets the live list of compared devices; ResultHandler publishes its result as the
      // new root through setRoot.
      m_globalTaskManager.enqueue(new BuildDeviceCompareTreeTask(m_devicesToCompare, new ResultHandler()));
    }
  }

  @Override
  public boolean isBuildingDeviceCompareTreePossible()
  {
    // Also refuses while a build is reported as running, so repeated calls do not queue a second
    // build.
    if (isBuildingTree() || (m_devicesToCompare.size() < MIN_REQUIRED_DEVICES) || (m_devicesToCompare.size() > MAX_SUPPORTED_DEVICES)) {
      return false;
    }
    return true;
  }

  @Override
  public ReadOnlyBooleanProperty buildingTreeProperty()
  {
    return m_buildingProperty;
  }

  @Override
  public boolean isBuildingTree()
  {
    return m_buildingProperty.get();
  }

  @Override
  public BooleanProperty editEnabledProperty()
  {
    return m_editEnabledProperty;
  }

  @Override
  public void setEditEnabled(boolean enabled)
  {
    m_editEnabledProperty.set(enabled);
  }

  @Override
  public boolean isEditEnabled()
  {
    return m_editEnabledProperty.get();
  }

  @Override
  public void copy(IETDevice source, IETDevice target, List<ITreeNode> nodes, IResultHandler<Void> resultHandler,
      IMessageBoxHandler messageBoxHandler)
  {
    // Copying is refused outright when editing is off. An empty node list, or a null or
    // unavailable device, just returns without enqueuing a task.
    if (!isEditEnabled()) {
      throw new IllegalStateException("Editing not enabled!");
    }

    if (nodes.isEmpty()) {
      return;
    }
    if ((source == null) || !source.isAvailable()) {
      return;
    }
    if ((target == null) || !target.isAvailable()) {
      return;
    }

    // The task is given the model's own logger, so copy messages land in the compare log.
    m_globalTaskManager.enqueue(new CopyAndWriteTask(source, target, nodes, m_logger, resultHandler, messageBoxHandler));
  }

  @Override
  public ObservableList<IETDevice> getAvailableDevicesUnmodifiable()
  {
    // Wraps the filtered view on each call, so the returned list follows the device filter.
    return FXCollections.unmodifiableObservableList(m_availableDevices);
  }

  @Override
  public Optional<IETDevice> findDeviceByUUID(Long uuid)
  {
    // Searches only the filtered view, so a device hidden by the current label filter is not
    // found.
    return getAvailableDevicesUnmodifiable().stream().filter(device -> device.getUID().equals(uuid)).findFirst();
  }

  @Override
  public ObservableList<IETDevice> getComparedDevicesUnmodifiable()
  {
    return m_devicesToCompare;
  }

  @Override
  public StringProperty deviceFilterProperty()
  {
    return m_deviceFilterProperty;
  }

  @Override
  public String getDeviceFilter()
  {
    return m_deviceFilterProperty.get();
  }

  @Override
  public void setDeviceFilter(String filter)
  {
    m_deviceFilterProperty.set(filter);
  }

  @Override
  public void clearDeviceFilter()
  {
    m_deviceFilterProperty.set(null);
  }

  @Override
  public ReadOnlyObjectProperty<ITreeNode> rootProperty()
  {
    return m_treeProperty;
  }

  @Override
  public ITreeNode getRoot()
  {
    return m_treeProperty.get();
  }

  @Override
  public IDeviceCompareLogger getDeviceCompareLogger()
  {
    return m_logger;
  }

  @Override
  public List<String> getExportFileFormats()
  {
    return DeviceCompareExporter.getExporterFileFormats();
  }

  @Override
  public void export(Path target, ITreeNode start, IDeviceCompareTreeFilter filter, List<IETDevice> devices, IMessageBoxHandler msgBoxHandler)
  {
    m_globalTaskManager.enqueue(new ExportDeviceCompareTreeTask(target, start, filter, devices, msgBoxHandler));
  }

  /**
   * Package-private entry point that ResultHandler uses to publish a finished tree.
   */
  void setRoot(ITreeNode root)
  {
    m_treeProperty.set(root);
  }

  //================================================================================
  // Inner classes
  //================================================================================

  private class ResultHandler implements IResultHandler<ITreeNode>
  {
    public ResultHandler()
    {
    }

    @Override
    public void handleResult(ITreeNode result)
    {
      setRoot(result);
    }

    @SuppressWarnings("null")
    @Override
    public void handleException(Exception exception, boolean isCancelled)
    {
      // Cancelled builds and calls without an exception are ignored. A real failure is written to
      // the java.util.logging log and to the compare log, and shown in an error dialog.
      if (!isCancelled && (exception != null)) {
        LOG.log(Level.SEVERE, "Building device compare tree failed!", exception);
        m_logger.log(LogEntry.error(RES.getString("log.error.buildtreefailed.unknown"), exception.getLocalizedMessage()));
        m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("errors.dialogtitle"))
            .title(RES.getString("errors.buildtree.title")).message(RES.getString("errors.buildtree.message")).details(exception)
            .build());
      }
    }
  }

}
