package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.compare.BuildDeviceCompareTreeTask;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindow;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindowManager;
import de.galrivio.sopas.etlogic.compare.export.ExportDeviceCompareTreeTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.one.toolkit.fx.stage.FrameDecorator;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The main window showing the devices to compare with their configuration tree.
 */
public class DeviceCompareMainWindow extends Stage implements IDeviceCompareWindow {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceCompareMainWindow.class);
    /**
     * These minimum sizes are also the initial window size.
     */
    private static final double MIN_HEIGHT = 768d;
    private static final double MIN_WIDTH = 1024d;

    /** Display registry for tasks. */
    private final TaskDisplayRegistry m_displayRegistry;
    /** Glass pane for this window. */
    private final DeviceCompareGlassPane m_glassPane;
    /** The model displayed in this main window. */
    private final IDeviceCompareModel m_model;
    /** The device compare tree filter. */
    private final DeviceCompareTreeFilter m_filter;
    /** The menu bar for this main window. */
    private final DeviceCompareMenuBar m_menuBar;
    /** The tool bar for this main window. */
    private final DeviceCompareToolBar m_toolBar;
    /** The workspace for this main window. */
    private final DeviceCompareWorkspace m_workspace;
    /** The devices panel for this main window. */
    private final Panel m_sourcePanel;
    /** The split pane showing the workspace and the devices panel. */
    private final SplitPane m_splitPane;
    /** The divider positions. */
    private double[] m_dividerPositions = {1};

    /**
     * Creates a new main window with the specified parameters.
     * The main window does not have an owner.
     * @param windowManager The device compare manager instance controlling the windows state.
     * @param displayRegistry The task display registry for displaying progress of device compare tasks.
     * @param model The model displayed in this main window.
     */
    public DeviceCompareMainWindow(IDeviceCompareWindowManager windowManager, TaskDisplayRegistry displayRegistry, IDeviceCompareModel model) {
        // A null owner leaves the window without an owner.
        this(windowManager, displayRegistry, model, null);
    }
    
    /**
     * Creates a new main window with the specified parameters.
     * @param windowManager The device compare manager instance controlling the windows state.
     * @param displayRegistry The task display registry for displaying progress of device compare tasks.
     * @param model The model displayed in this main window.
     * @param owner The owner of this main window.
     */
    public DeviceCompareMainWindow(IDeviceCompareWindowManager windowManager, TaskDisplayRegistry displayRegistry, IDeviceCompareModel model, Window owner) {
        m_displayRegistry = displayRegistry;
        m_model = model;
        initOwner(owner);
        
        showingProperty().addListener((observable, oldValue, newValue) -> showingChanged(observable, oldValue, newValue));
        
        setHeight(MIN_HEIGHT);
        setMinHeight(MIN_HEIGHT);
        setWidth(MIN_WIDTH);
        setMinWidth(MIN_WIDTH);

        m_filter = new DeviceCompareTreeFilter();

        // Create view parts.
        m_workspace = new DeviceCompareWorkspace(m_model, m_filter, (IDeviceImageService)AppContext.getBean("DeviceImageService"), this);
        m_sourcePanel = new DeviceCompareDevicesPanel(m_model).toSopasPanel();
        
        // Create split pane for main and source panel.
        m_splitPane = new SplitPane(m_workspace.toSopasPanel(), m_sourcePanel);
        m_splitPane.setDividerPositions(m_dividerPositions);
        // On window resize the extra space goes to the workspace, and the devices panel keeps its
        // width.
        SplitPane.setResizableWithParent(m_sourcePanel, Boolean.FALSE);

        // Create the menu and tool bar.
        DeviceCompareMenuAndToolBarModel l_menuToolBarModel = new DeviceCompareMenuAndToolBarModel(
                model, 
                m_filter, 
                m_workspace,
                windowManager
        );

        m_menuBar = new DeviceCompareMenuBar(l_menuToolBarModel, this);
        m_toolBar = new DeviceCompareToolBar(l_menuToolBarModel, this);

        // Stage creates no scene by itself, so the getScene() lookup below depends on the scene
        // set up here.
        FrameDecorator.decorate(
                this, 
                RES.getString("window.title"), 
                Arrays.asList(new Image(getClass().getResourceAsStream("sopas32.png"))), 
                m_splitPane, 
                m_menuBar.getMenus(),
                m_toolBar,
                null
        );

        setOnCloseRequest(event -> windowManager.closeDeviceCompareWindow());

        // Add glass pane.
        Node l_glassPane = getScene().lookup("#sick-stage-glass-pane");
        l_glassPane.setCursor(Cursor.WAIT);
        m_glassPane = new DeviceCompareGlassPane();
        // The glass pane node, with its wait cursor, is shown and laid out only while a task is
        // submitted.
        FXUtil.bindManagedAndVisible(m_glassPane.submittedProperty(), l_glassPane);

        // Register glass pane as task display.
        m_displayRegistry.register(m_glassPane);
    }

    public IMessageBoxHandler getMessageBoxHander() {
        return new FXMessageBoxHandler(this);
    }
    
    public synchronized void open() {
        open(Collections.emptyList());
    }

    @Override
    public synchronized void open(List<IETDevice> devices) {
        // Devices are added only if the list is non-empty, within the model's maximum and all
        // available. Otherwise the window is just shown, which is what open() does.
        if (!devices.isEmpty() && devices.size() <= m_model.getMaxSupportedNumOfDevices()
                && devices.stream().noneMatch(device -> !device.isAvailable())) {

            // For example, with a maximum of 4, 3 devices already compared and 2 new ones
            // requested, 2 > 1 free slot, so all are removed and the requested devices are added
            // fresh. Requested devices already compared do not need a slot.
            final long l_toAdd = devices.stream().filter(d -> !m_model.getComparedDevicesUnmodifiable().contains(d)).count();
            final int l_freeSlots = m_model.getMaxSupportedNumOfDevices() - m_model.getComparedDevicesUnmodifiable().size();
            if (l_toAdd > l_freeSlots) {
                // Both model changes run on the FX thread, and the caller blocks until each has
                // finished. The method is synchronized so concurrent calls cannot interleave the
                // slot check and the adding.
                FXUtil.runLaterAndWait(m_model::removeAll);
            }

            FXUtil.runLaterAndWait(() -> devices.forEach(m_model::addDevice));
        }

        if (!isShowing()) {
            Platform.runLater(this::show);
        }
        
        // The window is brought to the front even when it is already showing.
        Platform.runLater(this::toFront);
    }

    @Override
    public void close() {
        // Unregistering first keeps tasks from being routed to a display whose window is closing.
        // The close itself runs on the FX thread.
        m_displayRegistry.unregister(m_glassPane);
        Platform.runLater(super::close);
    }

    @Override
    public void toFront() {
        Platform.runLater(() -> {
            // The window is restored from the minimized state first, because bringing a minimized
            // window to the front would not make it visible.
            setIconified(false);
            super.toFront();
            requestFocus();
        });
    }

    private void showingChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            toFront();
        }
    }

    /**
     * Glass pane for this device compare window.
     */
    private class DeviceCompareGlassPane implements ITaskDisplay {
        private final StringProperty m_taskTitle = new SimpleStringProperty(null);
        private final StringProperty m_message = new SimpleStringProperty(null);
        private final DoubleProperty m_progress = new SimpleDoubleProperty(0);
        private final BooleanProperty m_submitted = new SimpleBooleanProperty(false);
        private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);
        private final BooleanProperty m_cancelable = new SimpleBooleanProperty(false);
        private final BooleanProperty m_visible = new SimpleBooleanProperty(false);

        public StringProperty titleProperty() {
            return m_taskTitle;
        }

        @Override
        public StringProperty messageProperty() {
            return m_message;
        }

        @Override
        public DoubleProperty progressProperty() {
            return m_progress;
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
            // Only tree building and export tasks block this window with the glass pane. All other
            // tasks are rejected.
            if ((task instanceof BuildDeviceCompareTreeTask)
                    || (task instanceof ExportDeviceCompareTreeTask)) {
                return true;
            }

            return false;
        }
    }
}
