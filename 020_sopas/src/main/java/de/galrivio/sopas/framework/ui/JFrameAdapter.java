/*
 * Makes a Swing JFrame device window act as the frame adapter for one device. open() builds the
 * frame on the Swing event thread and waits for it. It then installs a busy glass pane and a close
 * listener that enqueues the close-window task, registers a task display on the JavaFX thread,
 * runs the device-added hook and an optional action bean, and binds the title to the device label
 * and project name. Every call to open ends by restoring the frame from the minimized state and
 * raising it. close() reverses these steps in its own order and schedules disposal on the event
 * thread. The inner task display forwards the title, progress and visibility of tasks to the glass
 * pane. open and close are synchronized on the adapter.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.framework.device.uiadapter.IJFrameAdapter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.BasicOnDeviceAddedAction;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.frontend.contexthelp.ContextHelp;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Window;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class JFrameAdapter implements IJFrameAdapter {

  private static final Logger LOG = Logger.getLogger(JFrameAdapter.class.getName());

  /**
   * Holds the constructor's title, which names the first frame. Once open binds it to the label
   * and project name, a listener pushes each change to the frame.
   */
  private final StringProperty m_title = new SimpleStringProperty("");

  /** The device. */
  private IDeviceObject m_device;

  /**
   * Supplies the task factory, the hook functions, the stored window geometry and the label used
   * in the title binding.
   */
  private IETDevice        m_etDevice;

  /** Flag indicating that simple UI should be loaded. */
  private final boolean    m_loadSimpleUI;

  /**
   * Stays null until open and becomes null again in close; all setup in open and all teardown in
   * close depend on this null check.
   */
  private JFrame           m_frame;

  /**
   * Its bounds, truncated to int, are passed as the reference rectangle when the stored window
   * geometry is applied to a new frame.
   */
  private final Window     m_owner;

  /**
   * An adapter (design pattern) for a JFrame to behave like an etDevice. Especially for changing the visibility of properties.
   * 
   * @param title
   *          the initial title of the frame
   * @param etDevice
   *          is the etDevice managing this frame
   * @param deviceObject
   *          the underlying device
   * @param loadSimpleUI
   *          specifies if there will be simple ui loaded (legacy)
   * @param owner
   *          the owner of the frame
   */
  public JFrameAdapter(String title, IETDevice etDevice, IDeviceObject deviceObject, boolean loadSimpleUI, Window owner) {
    m_title.set(title);
    m_etDevice = etDevice;
    m_device = deviceObject;
    m_loadSimpleUI = loadSimpleUI;
    m_owner = owner;
  }

  @Override
  public JFrame getWindow() {
    return m_frame;
  }

  @Override
  public synchronized void open() throws Exception {

    // open window, if window is not yet opened
    if (m_frame == null) {
      // open swing frame with appropriate view controller (a new one)
      m_frame = openSwingFrame(m_title.get());

      m_glassPane = new BusyGlassPane();
      m_glassPane.setShowMessage(true);
      m_glassPane.setShowProgress(true);
      m_frame.setGlassPane(m_glassPane);

      m_windowAdapter = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          final Component l_comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
          // a focused text component gets a focus lost event so that a pending edit is committed before closing
          if (l_comp instanceof JTextField || l_comp instanceof JTextArea || l_comp instanceof JEditorPane) {
            for (FocusListener l : l_comp.getFocusListeners()) {
              l.focusLost(new FocusEvent(m_frame, FocusEvent.FOCUS_LOST));
            }
          }

          // The listener itself does not dispose the frame; closing is left to the enqueued
          // close-window task.
          final LocalTask<?> l_task = (LocalTask<?>) m_etDevice.getTaskFactory().createCloseDeviceWindowTask();
          AppContext.<IGlobalTaskManager> getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_task);
        }
      };
      // add window listener, which will be triggered if window is closed
      m_frame.addWindowListener(m_windowAdapter);

      m_display = new SwingTaskDisplay();
      // Registration runs on the JavaFX thread, and open waits until it has finished.
      FXUtil.runLaterAndWait(() -> {
        AppContext.<TaskDisplayRegistry> getBean("TaskDisplayRegistry", TaskDisplayRegistry.class).register(m_display);
      });

      // call onDeviceAdded hook function if it class provides one
      m_etDevice.getHookFunctions().onDeviceAdded();

      // Check if device's properties contain an OnDeviceAddedAction property.
      final String l_strActionBean = m_device.getProperty("OnDeviceAddedActionBean");
      if (l_strActionBean != null) {
        Object l_bean = FrontendResources.getBean(m_device, l_strActionBean);
        if (l_bean != null) {
          if (l_bean instanceof BasicOnDeviceAddedAction) {
            BasicOnDeviceAddedAction l_action = (BasicOnDeviceAddedAction) l_bean;
            l_action.setDevice(m_device);
            LOG.log(Level.INFO, "Execute the OnDeviceAdded action.");
            l_action.execute();
          }
        } else {
          LOG.log(Level.SEVERE, "No OnDeviceAddedActionBean with name {0} found!", l_strActionBean);
        }
      } else {
        LOG.log(Level.INFO, "No OnDeviceAddedAction specified.");
      }
      final Project l_project = AppContext.<Project> getBean("Project", Project.class);
      // The listener is added before the bind, so the value change caused by binding also reaches
      // the frame. Each update is handed to the Swing event thread because the title property can
      // change on other threads.
      m_title.addListener((observable, oldTitle, newTitle) -> {
        if (m_frame != null && m_etDevice != null)
          SwingUtilities.invokeLater(() -> {
            m_frame.setTitle(newTitle);
          });
      });
      // For example, label "Scanner1" and project "Line A" produce the title "Scanner1 - Line A";
      // a change to either property recomputes it.
      m_title.bind(Bindings.createStringBinding(() -> String.format("%s - %s", m_etDevice.getLabel(), l_project.getName()), m_etDevice.labelProperty(),
          l_project.nameProperty()));

      m_swingMessageBoxHandler = new SwingMessageBoxHandler(m_frame);
    }

    // Runs on every open. Clearing only the ICONIFIED bit keeps the other state bits, so
    // MAXIMIZED_BOTH|ICONIFIED becomes MAXIMIZED_BOTH. m_frame is checked again on the event
    // thread because close may have cleared it by then.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (m_frame != null) {
          // Determine if the frame is minimized and if it is then restore
          // size and bring it to front.
          m_frame.setExtendedState(m_frame.getExtendedState() & ~Frame.ICONIFIED);
          m_frame.toFront();
          m_frame.requestFocus();
        }
      }
    });
  }

  @Override
  public synchronized void close() {
    // Closing an adapter that was never opened, or is already closed, does nothing.
    if (m_frame != null) {
      // The display is unregistered on the JavaFX thread before the frame leaves the host and
      // before the device-removed hook runs.
      FXUtil.runLaterAndWait(() -> {
        AppContext.<TaskDisplayRegistry> getBean("TaskDisplayRegistry", TaskDisplayRegistry.class).unregister(m_display);
        m_display = null;
      });
      // remove frame from view controller host
      AppContext.<ViewControllerHost> getBean("ViewControllerHost", ViewControllerHost.class).removeFrame(m_frame);

      // call onDeviceRemoved hook function if it class provides one
      m_etDevice.getHookFunctions().onDeviceRemoved();

      // closeSwingFrame needs access to this adapter, so first close frame, then clean up internal objects
      closeSwingFrame(m_frame);

      m_frame.removeWindowListener(m_windowAdapter);
      m_frame.dispose();
      // With m_frame null, a later open builds a new frame, glass pane, listener and display from
      // scratch.
      m_frame = null;

      m_glassPane = null;
      m_progress = null;
      m_windowAdapter = null;
    }
  }

  private BusyGlassPane m_glassPane;

  /**
   * The glass pane exists only between open and close, so these four methods need an open adapter.
   */
  public void startGlassPane(BusyGlassPane.ICancelListener cancelListener) {
    m_glassPane.start(500, cancelListener);
  }

  public void stopGlassPane() {
    m_glassPane.stop();
  }

  public void setProgress(int percentage) {
    m_glassPane.setProgress(percentage);
  }

  public void setProgress(String message) {
    m_glassPane.setMessage(message);
  }

  /**
   * Created along with the adapter; close drops it, and progressProperty recreates it on demand.
   */
  private DoubleProperty m_progress = createProgressProperty();

  private DoubleProperty createProgressProperty() {
    return new SimpleDoubleProperty() {

      @Override
      public void set(double value) {
        // A negative value hides the progress bar; any other value is scaled to a percentage, so
        // 0.42 shows as 42.
        m_glassPane.setShowProgress(value >= 0.0);
        m_glassPane.setProgress((int) (value * 100.0));
      }

      @Override
      public void setValue(Number v) {
        super.setValue(v);
      }
    };
  }

  public DoubleProperty progressProperty() {
    if (m_progress == null) {
      m_progress = createProgressProperty();
    }
    return m_progress;
  }

  private JFrame openSwingFrame(final String title) throws InterruptedException, ExecutionException {
    // The frame and its view controller must be created on the Swing event thread. get() blocks
    // the calling thread until that work finishes, and any exception thrown there is rethrown as
    // ExecutionException.
    FutureTask<JFrame> l_future = new FutureTask<JFrame>(new Callable<JFrame>() {

      @Override
      public JFrame call() throws Exception {

        final JFrame l_frame = new SwingDeviceWindow(title);

        // create new view controller and add it to view controller host
        final ViewController l_vc = new ViewController(m_device, l_frame, m_loadSimpleUI);

        ViewControllerHost l_vch = AppContext.<ViewControllerHost> getBean("ViewControllerHost", ViewControllerHost.class);
        // The frame is registered with the view controller host before the stored geometry is
        // applied and before the controller is initialized.
        l_vch.addFrame(l_frame, l_vc);

        // apply the etDevice's stored window info before initializing the view controller
        m_etDevice.getDeviceWindowStageInfo().apply(l_frame, new Rectangle((int) m_owner.getX(), (int) m_owner.getY(), (int) m_owner.getWidth(),
            (int) m_owner.getHeight()));

        l_vc.initialize();

        /* provide a big model to the jtree */
        if (l_vc.getTreeController() != null && l_vc.getTreeController().getTree() != null) {
          l_vc.getTreeController().getTree().setLargeModel(true);
        }

        // toggle the context help if no group info is available
        if (l_vc.getLayout() instanceof LegacySimpleLayout) {
          final LegacySimpleLayout l_layout = (LegacySimpleLayout) l_vc.getLayout();
          if (!l_layout.isGroupInfoAvailable()) {
            EventBus.post(new ContextHelp.ToggleVisibleEvent(l_vc));
          }
        }

        // The frame becomes visible only after the controller is initialized and the layout
        // adjustments are done.
        l_frame.setVisible(true);

        return l_frame;
      }
    });

    SwingUtilities.invokeLater(l_future);

    // wait until the frame has been created on the event dispatch thread
    return l_future.get();
  }

  private void closeSwingFrame(final JFrame frame) {
    // Runs later on the event thread. The geometry is collected before the frame is hidden, so the
    // stored info holds the frame's last bounds. A legacy device object is terminated and dropped
    // here.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (frame != null) {
          m_etDevice.getDeviceWindowStageInfo().collect(frame);
          frame.setVisible(false);
          frame.dispose();

          if (m_device instanceof LegacyDeviceObject) {
            ((LegacyDeviceObject) m_device).terminate();
            // set legacy device to null (GC)
            m_device = null;
          }

          m_progress = null;
        }
      }
    });
  }

  /** Handler for swing message boxes. */
  private SwingMessageBoxHandler m_swingMessageBoxHandler;

  private WindowAdapter          m_windowAdapter;

  /**
   * Set in open and cleared in close on the JavaFX thread. It is the instance that is registered
   * with and unregistered from the TaskDisplayRegistry.
   */
  private SwingTaskDisplay       m_display;

  @Override
  public IMessageBoxHandler getMessageBoxHandler() {
    return m_swingMessageBoxHandler;
  }

  /**
   * The task title goes to the glass pane message, progress becomes a percentage, and visibility
   * starts or stops the pane. The message, submitted, cancelled and cancelable properties are only
   * held.
   */
  private class SwingTaskDisplay implements ITaskDisplay {

    private final StringProperty  m_taskTitle;

    private final StringProperty  m_message;

    private final DoubleProperty  m_progr;

    private final BooleanProperty m_pane;

    private final BooleanProperty m_cancelled;

    private final BooleanProperty m_cancelable;

    private final BooleanProperty m_visible;

    /**
     * Every display starts hidden, not submitted, not cancelled, not cancelable, with progress 0
     * and no title or message.
     */
    SwingTaskDisplay() {

      m_taskTitle = new SimpleStringProperty(null);
      m_message = new SimpleStringProperty(null);
      m_progr = new SimpleDoubleProperty(0);
      m_pane = new SimpleBooleanProperty(false);
      m_cancelled = new SimpleBooleanProperty(false);
      m_cancelable = new SimpleBooleanProperty(false);
      m_visible = new SimpleBooleanProperty(false);

      m_taskTitle.addListener(new ChangeListener<String>() {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
          // This calls the String overload of the outer setProgress, so each new task title
          // replaces the glass pane message.
          setProgress(newValue);
        }
      });

      m_progr.addListener(new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
          // A progress of 0.75 becomes 75; the fraction is truncated by the int cast.
          final double l_percent = newValue.doubleValue() * 100;
          JFrameAdapter.this.setProgress((int) l_percent);
        }
      });

      m_visible.addListener(new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
          if (newValue) {
            // A null cancel listener means that no cancel callback is registered with the glass
            // pane.
            startGlassPane(null);
          } else {
            stopGlassPane();
          }
        }
      });
    }

    public StringProperty titleProperty() {
      return m_taskTitle;
    }

    @Override
    public StringProperty messageProperty() {
      return m_message;
    }

    @Override
    public DoubleProperty progressProperty() {
      return m_progr;
    }

    @Override
    public BooleanProperty submittedProperty() {
      return m_pane;
    }

    @Override
    public BooleanProperty cancelledProperty() {
      return m_cancelled;
    }

    public BooleanProperty cancelableProperty() {
      return m_cancelable;
    }

    public BooleanProperty visibleProperty() {
      return m_visible;
    }

    public boolean acceptTask(LocalTask<?> task) {
      // A task is accepted only if it is a DeviceTask whose device is the very same object (==) as
      // the delegate of this adapter's device, which is cast to CoreDeviceWrapper. Every other
      // task is refused.
      if (task instanceof DeviceTask && ((DeviceTask) task).getDevice() == ((CoreDeviceWrapper) m_device).getDelegate()) { return true; }
      return false;
    }
  }
}
