/*
 * Manages a single device-compare window. getDeviceCompareWindow creates the window and its model
 * on first use and returns that window until closeDeviceCompareWindow discards both. Each new
 * window gets a fresh DeviceCompareModel built from the shared project and task manager, and the
 * edit flag carries over from a closed model to the next one. Both methods that set the window are
 * synchronized, so creation and closing do not interleave.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class DeviceCompareWindowManager implements IDeviceCompareWindowManager
{
  //================================================================================
  // Members
  //================================================================================

  private final IDeviceCompareWindowFactory m_windowFactory;

  private final ObjectProperty<IDeviceCompareWindow> m_window;

  private final Project m_project;

  private final IGlobalTaskManager m_taskManager;

  private final TaskDisplayRegistry m_displayRegistry;

  /**
   * Set when a window is created and cleared when it is closed.
   */
  private DeviceCompareModel m_model = null;

  /**
   * Edit state for the next model, taken from the previous one on close.
   */
  private boolean m_editEnabled = false;

  //================================================================================
  // Ctors
  //================================================================================

  public DeviceCompareWindowManager(IDeviceCompareWindowFactory factory)
  {
    this(factory, AppContext.getBean("Project", Project.class), AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class),
        AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class));
  }

  public DeviceCompareWindowManager(IDeviceCompareWindowFactory factory, Project project, IGlobalTaskManager taskManager,
      TaskDisplayRegistry displayRegistry)
  {
    m_windowFactory = factory;
    m_window = new SimpleObjectProperty<>(null);
    m_project = project;
    m_taskManager = taskManager;
    m_displayRegistry = displayRegistry;
  }

  //================================================================================
  // Methods
  //================================================================================

  private IDeviceCompareWindow createDeviceCompareWindow()
  {
    m_model = new DeviceCompareModel(m_project, m_taskManager, m_editEnabled);
    // The model is built first because the factory needs it; the message box handler comes from
    // the window, so it can only be set afterwards.
    IDeviceCompareWindow l_window = m_windowFactory.createDeviceCompareWindow(this, m_displayRegistry, m_model);
    m_model.setMessageBoxHandler(l_window.getMessageBoxHander());
    return l_window;
  }

  @Override
  public synchronized IDeviceCompareWindow getDeviceCompareWindow()
  {
    if(!isDeviceCompareWindowOpen()) {
      m_window.set(createDeviceCompareWindow());
    }

    return m_window.get();
  }

  @Override
  public boolean isDeviceCompareWindowOpen()
  {
    if(m_window.get() != null) {
      return true;
    }
    return false;
  }

  @Override
  public synchronized void closeDeviceCompareWindow()
  {
    if(m_window.get() != null) {
      // Clearing the model detaches its user-level listeners from the compared devices and drops
      // its tree.
      m_model.removeAll();
      // Read before the model is dropped, so a reopened window keeps the edit setting the user
      // left.
      m_editEnabled = m_model.isEditEnabled();
      m_window.get().close();
      m_window.set(null);
      m_model = null;
    }
  }

}
