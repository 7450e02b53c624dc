/*
 * Adapts a JavaFX-based Project to the older IProject view. initialize wraps the project's
 * qualifying devices, subscribes to its device list and name, and registers itself as project
 * observer; terminate undoes these steps in reverse order and unwraps the devices. Only available
 * devices whose core driver type is GENERATED or INTERPRETED_SUDD are wrapped, through the
 * DeviceWrapperRepository bean. Each wrapped device keeps a removal action in a map keyed by the
 * source device. Additions are sent to project listeners asynchronously on the Swing thread,
 * removals wait for each listener there, and label changes go out as PROP_LABEL property changes.
 */
package de.galrivio.sopas.et.swinggui.multiview.core;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.project.IProjectObserver;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.IAfterDeviceAddedListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.utils.ListenerSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;

import javax.swing.SwingUtilities;

/**
 * Bridge between new Project model and old one.
 *
 */
public class ProjectImpl implements IProject, ListChangeListener<IETDevice>, IProjectObserver {
  /**
   * Wrapped device objects in the order they were added; getDevices returns this list itself, so
   * callers see later additions and removals.
   */
  private final List<IDeviceObject> m_devices = new ArrayList<>();
  private final ProjectListenerSupport m_projectListeners = new ProjectListenerSupport();
  private PropertyChangeSupport m_propertyChange = new PropertyChangeSupport(this);
  /**
   * Kept so that terminate removes the same listener instance that initialize added.
   */
  private ChangeListener<String> m_projectLabelListener;

  private String m_label;

  /**
   * Holds the pending removal for each wrapped source device; an entry exists only from wrapping
   * until removal, so a second removal of the same device does nothing.
   */
  private final Map<IETDevice, Runnable> m_removeDeviceRunnables = Collections.synchronizedMap(new HashMap<>());


  /**
   * Existing devices are wrapped before the list listener is added, so they are not delivered a
   * second time through onChanged.
   */
  public void initialize(Project project) {
    addDevices(project.getDevices());
    project.getDevices().addListener(this);
    project.setProjectObserver(this);

    m_projectLabelListener = new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        setLabel(newValue);
      }
    };
    // Sets the initial label from the current name; because m_label starts as null, this fires
    // PROP_LABEL from null to that name.
    setLabel(project.getName());
    project.nameProperty().addListener(m_projectLabelListener);
  }

  /**
   * Listeners are detached before unwrapping, and unwrapping blocks until project listeners have
   * handled each removal on the Swing thread.
   */
  public void terminate(Project project) {
    project.nameProperty().removeListener(m_projectLabelListener);
    project.setProjectObserver(null);
    project.getDevices().removeListener(this);
    removeDevices(project.getDevices());
  }


  /**
   * Loops over every sub-change with next() and wraps only added elements; for a replacement the
   * new elements are wrapped too, because wasAdded is true then.
   */
  @Override
  public void onChanged(Change<? extends IETDevice> change) {
    while (change.next()) {
      if (change.wasAdded()) {
        addDevices(change.getAddedSubList());
      }
      // TODO Do we have to identify removes?
    }
  }

  private void addDevices(List<? extends IETDevice> devices) {
    // The repository is looked up in the application context on each call; the cast fails with
    // ClassCastException if that bean has another type.
    DeviceWrapperRepository l_dwr = (DeviceWrapperRepository) AppContext.getBean("DeviceWrapperRepository");
    // For example, an unavailable device, or one with any other driver type, is skipped and gets
    // no removal entry.
    devices.stream().filter(d -> {
           return d.isAvailable()
          && (d.getCoreDevice().getDriverType().equals(DriverType.GENERATED) || d
              .getCoreDevice().getDriverType().equals(DriverType.INTERPRETED_SUDD));
        }).forEach(d -> {
          // Wrap, append, notify, then record the removal; if the same device is added twice, the
          // list gets a second entry and the map keeps only the newer removal action.
          IDeviceObject l_deviceObject = l_dwr.getCoreDeviceWrapper(d);
          m_devices.add(l_deviceObject);
          // Listeners run later on the Swing thread, by which time the wrapper is already in the
          // list.
          m_projectListeners.fireDeviceAdded(l_deviceObject);
          m_removeDeviceRunnables.put(d, new RemoveDeviceRunnable(l_deviceObject));
        });

  }

  /**
   * Devices that pass the filter but were never added are skipped. Its removal action is taken
   * out of the map, so it runs only once.
   */
  private void removeDevices(List<? extends IETDevice> devices) {
    // FIXME Does this work on project close?

    devices.stream().filter(d -> {
            // The filter is checked again at removal time, so a device whose availability or
            // driver type has changed since wrapping is not unwrapped here.
            return d.isAvailable()
            && (d.getCoreDevice().getDriverType().equals(DriverType.GENERATED) || d
                .getCoreDevice().getDriverType().equals(DriverType.INTERPRETED_SUDD));
      }).forEach(d -> {
        Runnable l_remove = m_removeDeviceRunnables.remove(d);
        if (l_remove != null) {
          l_remove.run();
        }
      });
  }

  /**
   * Captures the wrapper so that removal uses the same object that was added, with no lookup.
   */
  private class RemoveDeviceRunnable implements Runnable {
    private IDeviceObject m_deviceObject;

    private RemoveDeviceRunnable(IDeviceObject deviceObject) {
      m_deviceObject = deviceObject;
    }

    @Override
    public void run() {
      // List.remove(Object) drops only the first equal entry.
      m_devices.remove(m_deviceObject);
      // Listeners are notified after the wrapper has left the list.
      m_projectListeners.fireDeviceRemoved(m_deviceObject);
    }
  }

  @Override
  public List<IDADevice> getDADevices() {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDADevice getDADeviceByUID(Long l_devID) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<IDeviceObject> getDevices() {
    return m_devices;
  }

  @Override
  public IDeviceObject getDeviceByGUID(long l_guid) {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDeviceObject getDeviceByUID(UID uid) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getFileName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isModified() {
    // FIXME Return correct modified state.
    return false;
  }

  @Override
  public String getLabel() {
    return m_label;
  }

  /**
   * The label is stored before the event fires, so listeners that read getLabel see the new value;
   * PropertyChangeSupport sends nothing when the old and new labels are equal and non-null.
   */
  @Override
  public void setLabel(String newLabel) {
    String l_oldLabel = m_label;
    m_label = newLabel;
    m_propertyChange.firePropertyChange(PROP_LABEL, l_oldLabel, newLabel);
  }

  @Override
  public IDeviceObject addDevice(Ident ident) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeDevice(IDeviceObject device) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setQuickStart(boolean quickStart) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean getQuickStart() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getPassword() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setPassword(String password) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addProjectListener(IProjectListener listener) {
    m_projectListeners.addListener(listener);
  }

  @Override
  public void removeProjectListener(IProjectListener listener) {
    m_projectListeners.removeListener(listener);
  }

  @Override
  public boolean wasLoadedFromOldVersion() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setFileName(String fileName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getDevicePosition(IDeviceObject device) {
    return m_devices.indexOf(device);
  }

  @Override
  public void setDevicePosition(IDeviceObject device, int newIndex) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener l) {
    m_propertyChange.addPropertyChangeListener(l);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener l) {
    m_propertyChange.removePropertyChangeListener(l);
  }

  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
    m_propertyChange.addPropertyChangeListener(propertyName, l);
  }

  @Override
  public void removePropertyChangeListener(String propertyName,
      PropertyChangeListener l) {
    m_propertyChange.removePropertyChangeListener(propertyName, l);
  }

  @Override
  public void addAfterDeviceAddedListener(
      IAfterDeviceAddedListener afterDeviceAddedListener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeAfterDeviceAddedListener(
      IAfterDeviceAddedListener afterDeviceAddedListener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void beginModifications() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void endModifications() {
    throw new UnsupportedOperationException();
  }

  private static final class ProjectListenerSupport extends ListenerSupport<IProjectListener> {
    void fireDeviceAdded(IDeviceObject device) {
      // Each listener gets its own queued task, so this returns before any listener runs, and
      // events arrive in the order the calls were made.
      getListeners().stream().forEach(listener -> SwingUtilities.invokeLater(() -> listener.deviceAdded(device)));
    }

    /**
     * Must not be called on the Swing event thread, where invokeAndWait throws an Error; from
     * other threads it blocks until each listener has returned.
     */
    void fireDeviceRemoved(IDeviceObject device) {
      getListeners().stream().forEach(listener -> {
        // Exceptions are caught per listener, so a failing or interrupted call does not stop the
        // remaining listeners from being called.
        try {
          SwingUtilities.invokeAndWait(() -> listener.deviceRemoved(device));
        } catch (InvocationTargetException | InterruptedException e) {
          // Ignore?
        }
      });
    }
  }

  /**
   * Unwraps one device through the same filtered map lookup that terminate uses; a device with no
   * stored action is ignored, and the call blocks until project listeners have handled the
   * removal.
   */
  public void prepareRemoveDevice(IETDevice d) {
    removeDevices(Collections.singletonList(d));
  }
}
