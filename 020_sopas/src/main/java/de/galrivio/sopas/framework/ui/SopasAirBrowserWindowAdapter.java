/*
 * Shows a Sopas Air capable device in a JavaFX stage whose content is an embedded browser pointed
 * at the device model's local HTTP port. open builds the stage once and afterwards only raises it;
 * openStage resolves the device window implementation, creates stage and browser, optionally opens
 * a DevTools window and registers a task display that drives the page's loading window. A close
 * request records geometry, marks the window closed and enqueues the device's close task; close
 * then detaches listeners and closes stage and browser. Listeners on ident and model state keep
 * icon, drag and drop and page content current.
 */
package de.galrivio.sopas.framework.ui;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.uiadapter.IFXWindowAdapter;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.framework.ui.jxbrowser.IBrowserFactory;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.ui.api.DFXWindow;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import java.awt.Rectangle;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * A window for Sopas Air capable devices.
 */
public class SopasAirBrowserWindowAdapter implements IFXWindowAdapter {

    private static final Logger LOG = Logger.getLogger(SopasAirBrowserWindowAdapter.class.getName());

    private ISopasAirDevice m_device;
    private final IBrowserFactory m_browserFactory;
    private final IGlobalTaskManager m_taskManager;
    private final Window m_owner;
    /**
     * Refreshes the stage icon when the device ident changes; added in the constructor and removed
     * in close.
     */
    private ChangeListener<IDeviceIdent> m_identChangedListener;
    private Stage m_stage;
    private DFXWindow<? extends DFXModel> m_deviceWindowImpl;
    private FXMessageBoxHandler m_fxMessageBoxHandler;
    private final TaskDisplayRegistry m_taskDisplayRegistry;
    private ITaskDisplay m_taskDisplay;
    private Browser m_browser;
    /**
     * Set only when the device is not online as the stage opens; it removes itself once the device
     * reaches ONLINE.
     */
    private ChangeListener<ModelState> m_stateChangedListener;

    /**
     * Creates a new {@link SopasAirBrowserWindowAdapter} instance.
     *
     * @param device
     *            device to show the view for.
     * @param owner
     *            The owner window used to position the new stage.
     */
    public SopasAirBrowserWindowAdapter(final ISopasAirDevice device, final Window owner) {
        // Looks up the browser factory and global task manager beans; the four-argument
        // constructor rejects either if null.
        this(
                device,
                (IBrowserFactory) AppContext.getBean("BrowserFactory"),
                (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager"),
                owner);
    }

    /**
     * Creates a new {@link SopasAirBrowserWindowAdapter} instance.
     *
     * @param device
     *            device to show the view for.
     * @param browserFactory
     *            Factory to create {@link Browser}s with.
     * @param taskManager
     *            task manager to queue tasks on.     
     * @param owner
     *            The owner window used to position the new stage.
     */
    public SopasAirBrowserWindowAdapter(final ISopasAirDevice device, final IBrowserFactory browserFactory, IGlobalTaskManager taskManager, final Window owner) {
        // owner is not null-checked here, but openStage reads its bounds to place the stage, so it
        // must be non-null by the time open runs.
        this.m_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
        this.m_device = Objects.requireNonNull(device, "device is null");
        this.m_browserFactory = Objects.requireNonNull(browserFactory, "browserFactory is null");
        this.m_taskManager = Objects.requireNonNull(taskManager, "taskManager is null");
        this.m_owner = owner;
        // Before open, m_stage is null and updateStageIcon does nothing.
        this.m_identChangedListener = (observable, oldIdent, newIdent) -> updateStageIcon(m_stage);
        this.m_device.identProperty().addListener(m_identChangedListener);
    }

    @Override
    public void open() throws Exception {
        // Only the first call builds the stage and its message box handler; later calls just raise
        // the existing stage.
        if (m_stage == null) {
            m_stage = openStage();
            m_fxMessageBoxHandler = new FXMessageBoxHandler(m_stage);
        }

        // Runs on the JavaFX thread and waits, so the stage is restored and in front when open
        // returns.
        FXUtil.runLaterAndWait(() -> {
            m_stage.setIconified(false);
            m_stage.toFront();
            m_stage.requestFocus();
        });
    }

    private Stage openStage() throws Exception {
        try {
            String l_deviceWindowBaseClassName = m_device.getUI().getDeviceWindowBaseClassName();
            // A null or empty class name selects the default window; otherwise the class comes
            // from the device's SDD class loader and needs an accessible no-argument constructor.
            if (l_deviceWindowBaseClassName == null || l_deviceWindowBaseClassName.isEmpty()) {
                m_deviceWindowImpl = new DefaultDFXWindow();
            } else {
                Class<?> l_class = m_device.getCoreDevice().getSddAccess().getClassLoader().loadClass(l_deviceWindowBaseClassName);
                m_deviceWindowImpl = (DFXWindow<? extends DFXModel>) l_class.newInstance();
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Failures are logged and rethrown unchanged, so no stage or browser is created.
            LOG.severe(new StringBuilder("Cannot instantiate device window class! ").append(e.getMessage()).toString());
            throw e;
        }

        // The stage is constructed on the JavaFX thread and handed back to this thread.
        final Stage l_stage = FXUtil.callLaterAndWait(() -> {
            return new Stage();
        });
        updateStageIcon(l_stage);

        // Consuming the event keeps JavaFX from closing the stage; stage geometry is collected,
        // the device is marked as having no open window and closing is left to the enqueued task.
        l_stage.setOnCloseRequest(event -> {
            m_device.getDeviceWindowStageInfo()
                    .collect(m_stage, null);
            m_device.setDeviceWindowOpen(false);
            m_taskManager.enqueue(m_device.getTaskFactory().createCloseDeviceWindowTask());
            event.consume();
        });

        m_deviceWindowImpl.setWindowContext(new FXWindowContext<>(l_stage, m_device.getModelContext().getModel(), m_device));

        Project l_project = (Project) AppContext.getBean("Project");
        // The title is recomputed whenever the device label or project name changes, e.g. label
        // Scanner1 and project Line A give "Scanner1 - Line A".
        l_stage.titleProperty().bind(Bindings.createStringBinding(() -> {
            return String.format("%s - %s", m_device.getLabel(), l_project.getName());
        }, m_device.labelProperty(), l_project.nameProperty()));

        m_browser = m_browserFactory.newBrowser();

        // The debugging URL is printed only when this property is set; DevTools opens only if its
        // own property is set and the URL exists.
        if (ETSystemProperties.ETONAIR_ENABLE_REMOTEDEBUGGING.getValue()) {
            m_browser.devTools().remoteDebuggingUrl().ifPresent(url -> {
                System.out.println("Remote debugging URL: " + url);
                System.out.println("Please note that this URL will only work with the Chromium browser!");
            });

            if (ETSystemProperties.ETONAIR_OPEN_DEVELOPERTOOLS.getValue() && m_browser.devTools().remoteDebuggingUrl().isPresent()) {
                LOG.log(Level.INFO, "DeveloperTools enabled. Opening a new browser showing the DevTools for " + m_device.getLabel());
                // The second browser loads the first browser's debugging URL and is shown in a
                // stage of its own.
                Browser l_debuggingBrowser = m_browserFactory.newBrowser();
                m_browser.devTools().remoteDebuggingUrl().ifPresent(l_debuggingBrowser.navigation()::loadUrl);
                final BrowserView l_debuggingBrowserView = BrowserView.newInstance(l_debuggingBrowser);
                Platform.runLater(() -> {
                    final Stage l_debuggingStage = new Stage();
                    updateStageIcon(l_debuggingStage);
                    l_debuggingStage.setTitle(m_device.getLabel() + " - DevTools");
                    l_debuggingStage.setOnCloseRequest(event -> {
                        // Browser closing is handed to the common fork-join pool, off the JavaFX
                        // thread.
                        CompletableFuture.runAsync(l_debuggingBrowser::close);
                    });
                    // Hiding the device stage also closes the DevTools stage and its browser, so
                    // neither outlives the device window.
                    l_stage.addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> {
                        Platform.runLater(l_debuggingStage::close);
                        CompletableFuture.runAsync(l_debuggingBrowser::close);
                    });
                    l_debuggingStage.setScene(new Scene(l_debuggingBrowserView));
                    l_debuggingStage.show();
                });
            }
        }

        m_browser.navigation().loadUrl("http://localhost:" + m_device.getModelContext().getLocalPort());
        BrowserView l_browserView = BrowserView.newInstance(m_browser);


        //enable drag and drop only if the device is online
        if (ModelState.ONLINE.equals(m_device.getModelState())) {
            l_browserView.dragAndDrop().enable();
        }

        BorderPane l_content = new BorderPane(l_browserView);
        if (m_device.getModelState() != ModelState.ONLINE) {
            // Any non-null new state except GOING_ONLINE reloads the page, and ONLINE also enables
            // drag and drop and removes this listener. For example a change to GOING_ONLINE does
            // nothing, then ONLINE reloads once and stops listening.
            m_stateChangedListener = (observable, oldState, newState) -> {
                if (newState != null) {
                    if (newState == ModelState.ONLINE) {
                        m_device.modelStateProperty().removeListener(m_stateChangedListener);
                        m_stateChangedListener = null;
                        l_browserView.dragAndDrop().enable();
                    }
                    if (newState != ModelState.GOING_ONLINE) {
                        m_browser.navigation().reload();
                    }
                }
            };
            m_device.modelStateProperty().addListener(m_stateChangedListener);
        }

        // Scene, task display registration, show and geometry all run on the JavaFX thread before
        // openStage returns; stage info is applied after show and is given the owner's bounds
        // truncated to int.
        FXUtil.runLaterAndWait(() -> {
            l_stage.setMinWidth(560);
            l_stage.setMinHeight(400);
            l_stage.setScene(new Scene(l_content));
            m_taskDisplay = new ISopasAirTaskDisplay();
            m_taskDisplayRegistry.register(m_taskDisplay);
            l_stage.show();
            // transfer stage info
            m_device.getDeviceWindowStageInfo()
                    .apply(l_stage, null, new Rectangle((int) m_owner.getX(),
                                                        (int) m_owner.getY(),
                                                        (int) m_owner.getWidth(),
                                                        (int) m_owner.getHeight()));
        });
        return l_stage;
    }

    @Override
    public void close() {
        // Listener removal runs even if the stage was never opened.
        m_device.identProperty().removeListener(m_identChangedListener);
        m_identChangedListener = null;
        m_deviceWindowImpl = null;

        if (m_stage != null) {
            // The title is unbound and the close handler removed, so a close request arriving
            // before the queued close no longer enqueues another close task.
            m_taskDisplayRegistry.unregister(m_taskDisplay);
            m_stage.titleProperty().unbind();
            m_stage.setOnCloseRequest(null);
            // Closing is queued on the JavaFX thread and not awaited.
            Platform.runLater(m_stage::close);
        }
        // Still set only if the device never reached ONLINE while the stage was open.
        if (m_stateChangedListener != null) {
            m_device.modelStateProperty().removeListener(m_stateChangedListener);
            m_stateChangedListener = null;
        }

        if (m_browser != null) {
            m_browser.close();
            m_browser = null;
        }

        m_taskDisplay = null;
        // After this, members that read m_device, such as acceptTask and updateStageIcon, see
        // null.
        m_device = null;
    }

    /**
     * The glass pane and progress members are no-ops and progressProperty returns null; busy
     * feedback for this window goes through ISopasAirTaskDisplay instead.
     */
    public void startGlassPane(final BusyGlassPane.ICancelListener cancelListener) {
    }

    public void stopGlassPane() {
    }

    public void setProgress(int percentage) {
    }

    public void setProgress(String message) {
    }

    public DoubleProperty progressProperty() {
        return null;
    }

    /**
     * Null until open has built the stage.
     */
    @Override
    public Object getWindow() {
        return m_stage;
    }

    @Override
    public IMessageBoxHandler getMessageBoxHandler() {
        // Null until the first open.
        return m_fxMessageBoxHandler;
    }

    /**
     * The image is fetched asynchronously and applied on the JavaFX thread, replacing any existing
     * icons; a null stage is skipped.
     */
    private void updateStageIcon(Stage stage) {
        if (stage != null) {
            IDeviceImageService l_imageService = (IDeviceImageService) AppContext.getBean("DeviceImageService");
            l_imageService.getImage(
                    m_device,
                    image -> Platform.runLater(() -> stage.getIcons().setAll(image.inSize(ImageSize.NORMAL))));
        }
    }

    /**
     * Task display for this device window: it accepts only this device's tasks and shows or hides
     * the page's loading window, while title, message, progress, submission and cancellation are
     * held only as properties.
     */
    private class ISopasAirTaskDisplay implements ITaskDisplay {

        private final StringProperty m_taskTitle = new SimpleStringProperty(null);
        private final StringProperty m_message = new SimpleStringProperty(null);
        private final DoubleProperty m_progr = new SimpleDoubleProperty(0);
        private final BooleanProperty m_submitted = new SimpleBooleanProperty(false);
        private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);
        private final BooleanProperty m_cancelable = new SimpleBooleanProperty(false);
        private final BooleanProperty m_visible = new SimpleBooleanProperty(false);

        private final ChangeListener<? super Boolean> m_listener = (observable, oldValue, newValue) -> {
            handleTaskSubmitted(observable, oldValue, newValue);
        };

        public ISopasAirTaskDisplay() {
            // Only visibility changes drive the loading window: true shows it, false hides it;
            // submittedProperty has no listener.
            visibleProperty().addListener(m_listener);
        }

        private void handleTaskSubmitted(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (newValue) {
                m_device.getModelContext().getSopasJsCommands().showLoadingWindow();
            } else {
                m_device.getModelContext().getSopasJsCommands().hideLoadingWindow();
            }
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
            return m_submitted;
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

        public boolean acceptTask(final LocalTask<?> p_task) {
            // Identity comparison: a task is accepted only when it is a DeviceTask whose device is
            // this exact device object.
            if (p_task instanceof DeviceTask && ((DeviceTask) p_task).getDevice() == m_device) {
                return true;
            } else {
                return false;
            }
        }

    }

}
