/*
 * Opens and manages a JavaFX window that shows a device's web UI in an embedded Chromium browser
 * loaded from a local port. open creates the stage, browser and message-box handler only on its
 * first call, and every call brings the window to the front. Closing the window from its title bar
 * only records the stage layout and queues a close task for the device. close then tears
 * everything down: content unbinding, the task display, the stage and the browser. While the
 * window exists, an inner task display shows the web UI's loading overlay whenever a task for this
 * device becomes visible. reloadParameters refreshes the page by clicking its refresh element, or
 * by a full browser reload.
 */
package de.galrivio.sopas.framework.ui;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.view.javafx.BrowserView;
import com.teamdev.jxbrowser.view.javafx.callback.DefaultStartDownloadCallback;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.modelcontext.WebUiFeature;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.uiadapter.IFXWebUiBrowserWindowAdapter;
import de.galrivio.sopas.framework.device.view.IETDevice;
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
import java.util.Optional;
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
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Class to handle the opening of the Webuiwindow for a given device
 *
 */
public class WebUiBrowserWindowAdapter implements IFXWebUiBrowserWindowAdapter {

    private static final String SOPASAIR_REFRESHBUTTON_CLASSNAME = "fa-refresh";

    private static final Logger LOG = Logger.getLogger(WebUiBrowserWindowAdapter.class.getName());

    /*
     * The owner of the browser
     */
    private final Window m_owner;

    /*
     * BrowserFactory for creating the needed browser
     */
    private final IBrowserFactory m_browserFactory;

    /*
     * TaskManager
     */
    private final IGlobalTaskManager m_taskManager;

    /*
     * Listener to identProperty, for change notification
     */
    private ChangeListener<IDeviceIdent> m_identChangedListener;

    /*
     * The stage, used by the browser to display on screen
     */
    private Stage m_stage;

    /*
     * The windows content, to get the stage visible
     */
    private DFXWindow<? extends DFXModel> m_deviceWindowImpl;

    /*
     * The MessageBox-Handler of this browser.
     */
    private FXMessageBoxHandler m_fxMessageBoxHandler;

    /*
     * The taskDisplayRegistry for getting task feedback
     */
    private final TaskDisplayRegistry m_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry",
            TaskDisplayRegistry.class);

    /*
     * The display for getting task-feedback. (loading window)
     */
    private ITaskDisplay m_taskDisplay;

    /*
     * The device to display the WebUiWindow for
     */
    private IETDevice m_device;

    /*
     * The webUiFeature of the device
     */
    private WebUiFeature m_webUi;

    /*
     * The browser to use
     */
    private Browser m_browser;

    @SuppressWarnings("unchecked")
    public WebUiBrowserWindowAdapter(IETDevice device, Window owner) {
        this(device, (IBrowserFactory) AppContext.getBean("BrowserFactory"),
                (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager"), owner);
    }

    public WebUiBrowserWindowAdapter(IETDevice device, IBrowserFactory browserFactory, IGlobalTaskManager taskManager,
            Window owner) {
        m_device = Objects.requireNonNull(device, "device is null");
        m_browserFactory = Objects.requireNonNull(browserFactory, "browserFactory is null");
        m_taskManager = Objects.requireNonNull(taskManager, "taskManager is null");
        m_owner = owner;
        // Optional.get throws NoSuchElementException if the device's model context has no WEB_UI
        // feature, so construction requires one.
        m_webUi = (WebUiFeature) m_device.getModelContext().getFeature(FeatureType.WEB_UI).get();
        // The lambda reads m_stage when it fires, not now, and updateStageIcon ignores a null
        // stage, so a change before open is harmless.
        m_identChangedListener = (observable, oldIdent, newIdent) -> updateStageIcon(m_stage);
    }

    /**
     * Open (or just show) the browser window
     * 
     * @throws Exception
     *             if it can't be opened
     */
    @Override
    public void open() throws Exception {
        if (m_stage == null) {
            // The message-box handler is created only after openStage returns, and it also refers
            // to the stage. The download callback installed inside openStage reads
            // m_fxMessageBoxHandler lazily for this reason.
            m_stage = openStage();
            m_fxMessageBoxHandler = new FXMessageBoxHandler(m_stage);
        }

        // These steps run on the FX thread and block until done. A repeated open on a minimized
        // window restores it and moves it to the front.
        FXUtil.runLaterAndWait(() -> {
            m_stage.setIconified(false);
            m_stage.toFront();
            m_stage.requestFocus();
        });
    }

    private Stage openStage() throws Exception {

        m_deviceWindowImpl = new DefaultDFXWindow();

        // Create the stage on the FX thread
        final Stage l_stage = FXUtil.callLaterAndWait(() -> new Stage());

        // set initial icon from device
        updateStageIcon(l_stage);

        // Consuming the event stops JavaFX from hiding the stage. The window stays visible until
        // the enqueued close-device-window task has run. Before that, the current stage geometry
        // is stored in the device's stage info and the device is marked as not open.
        l_stage.setOnCloseRequest(event -> {
            m_device.getDeviceWindowStageInfo().collect(m_stage, null);
            m_device.setDeviceWindowOpen(false);
            m_taskManager.enqueue(m_device.getTaskFactory().createCloseDeviceWindowTask());
            event.consume();
        });

        final FXWindowContext<? extends DFXModel> l_windowContext = new FXWindowContext<>(l_stage,
                m_device.getModelContext().getModel(), m_device);
        m_deviceWindowImpl.setWindowContext(l_windowContext);
        final Project l_project = (Project) AppContext.getBean("Project");

        // Example: a device labelled Scanner1 in a project named Demo gives the title "Scanner1 -
        // Demo". The binding recomputes whenever either property changes.
        l_stage.titleProperty()
                .bind(Bindings.createStringBinding(() -> String.format("%s - %s", m_device.getLabel(), l_project.getName()),
                        m_device.labelProperty(), l_project.nameProperty()));

        m_browser = m_browserFactory.newBrowser();
        // Set the jsdebug variable in every loaded frame
        m_browser.set(InjectJsCallback.class, params -> {
            params.frame().executeJavaScript("window.sopasjsdebug = true;");
            return InjectJsCallback.Response.proceed();
        });

        // Remote debugging output and the DevTools window are both gated by system properties. The
        // DevTools window additionally needs a remote debugging URL.
        if (ETSystemProperties.ETONAIR_ENABLE_REMOTEDEBUGGING.getValue()) {

            // Print the remote debugging URL of this browser
            m_browser.devTools().remoteDebuggingUrl().ifPresent(url -> {
                System.out.println("Remote debugging URL: " + url);
                System.out.println("Please note that this URL will only work with the Chromium browser!");
            });

            // Show developer tools window
            if (ETSystemProperties.ETONAIR_OPEN_DEVELOPERTOOLS.getValue()
                    && m_browser.devTools().remoteDebuggingUrl().isPresent()) {

                LOG.log(Level.INFO, "DeveloperTools enabled. Opening a new browser showing the DevTools for "
                        + m_device.getLabel());

                // A second browser loads the DevTools page from the remote debugging URL of the
                // main browser.
                final Browser l_debuggingBrowser = m_browserFactory.newBrowser();
                m_browser.devTools().remoteDebuggingUrl().ifPresent(l_debuggingBrowser.navigation()::loadUrl);

                final BrowserView l_debuggingBrowserView = BrowserView.newInstance(l_debuggingBrowser);

                Platform.runLater(() -> {
                    Stage l_debuggingStage = new Stage();
                    updateStageIcon(l_debuggingStage);
                    l_debuggingStage.setTitle(m_device.getLabel() + " - DevTools");
                    l_debuggingStage.setOnCloseRequest(event -> {
                        // The browser close runs on a pool thread instead of the FX thread.
                        CompletableFuture.runAsync(l_debuggingBrowser::close);
                    });
                    // Hiding the device stage also closes the DevTools stage and its browser, so
                    // they do not outlive the window they inspect.
                    l_stage.addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> {
                        Platform.runLater(l_debuggingStage::close);
                        CompletableFuture.runAsync(l_debuggingBrowser::close);
                    });
                    l_debuggingStage.setScene(new Scene(l_debuggingBrowserView));
                    l_debuggingStage.show();
                });
            }
        }

        m_browser.navigation().loadUrl("http://localhost:" + m_webUi.getLocalPort());
        final BrowserView l_browserView = BrowserView.newInstance(m_browser);

        // Downloads are wrapped so that WebUiDownloadHandler decides first. It reuses a callback
        // already set on the browser, or falls back to a default one bound to this view. Its
        // offline message goes through the FX message-box handler and waits for it.
        m_browser.set(StartDownloadCallback.class,
                new WebUiDownloadHandler(m_device.getCoreDevice(),
                        m_browser.get(StartDownloadCallback.class)
                                .orElseGet(() -> new DefaultStartDownloadCallback(l_browserView)),
                        content -> m_fxMessageBoxHandler.handleAndWait(content)));

        FXUtil.runLaterAndWait(() -> {
            // The minimum size is 560 by 400.
            l_stage.setMinWidth(560);
            l_stage.setMinHeight(400);
            l_stage.setScene(new Scene(l_browserView));

            // register task display
            m_taskDisplay = new ISopasAirTaskDisplay();
            // The display is registered before the stage is shown, so tasks started from now on
            // can drive the loading overlay.
            m_taskDisplayRegistry.register(m_taskDisplay);

            l_stage.show();

            // Stored geometry is applied after show, with the owner's bounds, truncated to whole
            // pixels, passed as the reference rectangle.
            m_device.getDeviceWindowStageInfo().apply(l_stage, null,
                    new Rectangle((int) m_owner.getX(), (int) m_owner.getY(), (int) m_owner.getWidth(),
                            (int) m_owner.getHeight()));
        });

        // Content binding runs in its own FX call after the stage is shown. A failure is only
        // logged, so open still returns a visible window.
        FXUtil.runLaterAndWait(() -> {
            try {
                m_deviceWindowImpl.bindWindowContent();
            } catch (final Exception e) {
                LOG.log(Level.SEVERE, "Failed to bind window content.", e);
            }
        });

        return l_stage;
    }

    /**
     * Close the browser window
     */
    @Override
    public void close() {

        // The listener field is cleared after removal.
        m_device.identProperty().removeListener(m_identChangedListener);
        m_identChangedListener = null;

        // just close if window has been created
        if (m_deviceWindowImpl != null) {
            // Unbinding runs on the FX thread and is awaited, then disposing runs on the calling
            // thread, so disposal never sees still-bound content.
            FXUtil.runLaterAndWait(() -> {
                try {
                    m_deviceWindowImpl.unbindWindowContent();
                } catch (final Exception e1) {
                    LOG.log(Level.SEVERE, "Error while unbinding the window content", e1);
                }
            });
            try {
                m_deviceWindowImpl.disposeWindowContent();
            } catch (final Exception e) {
                LOG.log(Level.SEVERE, "Error while disposing the window content", e);
            }
            m_deviceWindowImpl = null;
        }

        if (m_stage != null) {
            // unregister task display
            m_taskDisplayRegistry.unregister(m_taskDisplay);

            // The title is unbound before the stage goes away, and the close-request handler is
            // dropped so no further close tasks are queued. The stage close is posted to the FX
            // thread without waiting.
            m_stage.titleProperty().unbind();
            m_stage.setOnCloseRequest(null);
            Platform.runLater(m_stage::close);
        }
        if (m_browser != null) {
            m_browser.close();
            m_browser = null;
        }

        m_taskDisplay = null;

        // Device and feature references are released last, because the teardown steps above still
        // use m_device.
        m_device = null;
        m_webUi = null;
    }

    public void reloadParameters() {
        try {
            // Each Optional step maps a missing value to empty via orElse(null), because
            // Optional.map turns a null result into an empty Optional. The chain ends empty if
            // there is no main frame, document, root element or element with the refresh class.
            final Optional<Element> l_refreshButton = m_browser.mainFrame()
                    .map(Frame::document)
                    .map(document -> document.orElse(null))
                    .map(Document::documentElement)
                    .map(element -> element.orElse(null))
                    .map(element -> element.findElementByClassName(SOPASAIR_REFRESHBUTTON_CLASSNAME))
                    .map(element -> element.orElse(null));

            if (l_refreshButton.isPresent()) {
                LOG.log(Level.FINE,
                        "Discovered a refresh button. Trigger refresh by performing a virtual click on that element.");
                // Clicking the web app's own refresh control re-reads parameters without reloading
                // the whole page.
                l_refreshButton.get().click();
                return;
            }
        } catch (final Exception e) {
            LOG.log(Level.INFO,
                    "Failed to resolve and click refresh button in web-application: " + e.getMessage()
                            + ". Triggering a complete browser reload instead.");
            // The stack trace goes to FINEST only, while the INFO entry carries just the message.
            LOG.log(Level.FINEST, "Failed to resolve and click refresh button.", e);
        }

        // fallback to hammer approach
        m_browser.navigation().reload();
    }

    public void startGlassPane(@SuppressWarnings("unused") BusyGlassPane.ICancelListener cancelListener) {
    }

    public void stopGlassPane() {
    }

    @SuppressWarnings("unused")
    public void setProgress(int percentage) {
    }

    @SuppressWarnings("unused")
    public void setProgress(String message) {
    }

    public DoubleProperty progressProperty() {
        return null;
    }

    @Override
    public Object getWindow() {
        // This stays null until the first open.
        return m_stage;
    }

    @Override
    public IMessageBoxHandler getMessageBoxHandler() {
        // This stays null until the first open.
        return m_fxMessageBoxHandler;
    }

    private void updateStageIcon(Stage stage) {
        if (stage != null) {
            IDeviceImageService l_imageService = (IDeviceImageService) AppContext.getBean("DeviceImageService");
            // The service delivers the image through a callback. The icon list is replaced on the
            // FX thread because the callback thread is not fixed by this code.
            l_imageService.getImage(m_device, image -> Platform.runLater(
                    () -> stage.getIcons().setAll(image.inSize(ImageSize.NORMAL))));
        }
    }

    /**
     * Bridges the task display registry to the web UI. Only the visible flag has an effect here,
     * toggling the loading overlay through the web UI's SopasJS object, and the other properties
     * merely hold values.
     */
    private class ISopasAirTaskDisplay implements ITaskDisplay {

        private final StringProperty m_taskTitle = new SimpleStringProperty(null);
        private final StringProperty m_message = new SimpleStringProperty(null);
        private final DoubleProperty m_progr = new SimpleDoubleProperty(0.0);
        private final BooleanProperty m_submitted = new SimpleBooleanProperty(false);
        private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);
        private final BooleanProperty m_cancelable = new SimpleBooleanProperty(false);
        private final BooleanProperty m_visible = new SimpleBooleanProperty(false);
        private final ChangeListener<? super Boolean> m_listener;

        public ISopasAirTaskDisplay() {

            m_listener = (observable, oldValue,
                    newValue) -> handleTaskSubmitted(observable, oldValue, newValue);

            // Listening on visibility, not submission, means the overlay follows what the registry
            // chooses to display.
            visibleProperty().addListener(m_listener);

        }

        private void handleTaskSubmitted(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                Boolean newValue) {
            if (newValue) {
                // The overlay is shown when visibility turns true and hidden when it turns false.
                m_webUi.getSopasJS().showLoadingWindow();
            } else {
                m_webUi.getSopasJS().hideLoadingWindow();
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

        public boolean acceptTask(LocalTask<?> task) {
            // A task is accepted only if it is a DeviceTask whose device is this very instance,
            // compared by identity rather than equals.
            if (task instanceof DeviceTask && ((DeviceTask) task).getDevice() == m_device) {
                return true;
            }
            return false;
        }

    }

}
