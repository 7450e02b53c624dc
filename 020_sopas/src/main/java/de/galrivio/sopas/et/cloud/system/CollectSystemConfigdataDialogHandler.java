/*
 * Implements the callback that shows the system configuration dialog and hands the edited
 * SystemConfigurationDialogModel back. handleSystemConfigdata builds the inner dialog on the FX
 * thread and blocks its caller until the dialog closes. When the dialog loads its data, it fills
 * the fields from the model, registers a task display and enqueues a task that reads product ids
 * from the devices. Results are copied into the fields by device UID. applyChanges writes the
 * system id, the name and every device row back into the same model the caller receives.
 */
package de.galrivio.sopas.et.cloud.system;

import de.galrivio.sopas.etlogic.cloud.system.CollectProductIdsFromDevicesTask;
import de.galrivio.sopas.etlogic.cloud.system.ICollectSystemConfigdataDialogCallback;
import de.galrivio.sopas.etlogic.cloud.system.ProductIdResultHandler;
import de.galrivio.sopas.etlogic.cloud.system.SystemConfigurationDialogModel;
import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.AcceptClassTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Asks the user for the system data of a project export: system id and name, and type id and
 * instance id of every device. While the dialog is open, the product ids of the devices that have
 * none yet are read from the devices and filled in.
 */
public class CollectSystemConfigdataDialogHandler implements ICollectSystemConfigdataDialogCallback {

    private static final Logger LOG = Logger.getLogger(CollectSystemConfigdataDialogHandler.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CollectSystemConfigdataDialogHandler.class);

    private final Window m_owner;
    private final List<IETDevice> m_devices;
    /**
     * The dialog fills this same model and the caller gets it back, so edits land in it directly.
     */
    private final SystemConfigurationDialogModel m_model;
    private final TaskDisplayRegistry m_taskDisplayRegistry;
    private final GlobalTaskManager m_taskManager;

    public CollectSystemConfigdataDialogHandler(Window owner, List<IETDevice> devices, SystemConfigurationDialogModel model,
            TaskDisplayRegistry taskDisplayRegistry, GlobalTaskManager taskManager) {
        m_owner = owner;
        m_devices = devices;
        m_model = model;
        m_taskDisplayRegistry = taskDisplayRegistry;
        m_taskManager = taskManager;
    }

    /**
     * Shows the dialog on the FX thread and waits until it is closed. The model is returned in any
     * case; it is marked confirmed only when the dialog was closed with OK.
     */
    @Override
    public SystemConfigurationDialogModel handleSystemConfigdata() {
        try {
            // callLaterAndWait runs the lambda on the FX thread and returns its result to the
            // waiting caller; a failure inside arrives as InvocationTargetException.
            return FXUtil.callLaterAndWait(() -> {
                DialogOption l_option = new SystemConfigdataDialog().showModal();
                // Only DialogOption.OK counts as confirmation; every other option sets the flag to
                // false.
                m_model.setDialogConfirmedByUser(l_option == DialogOption.OK);
                return m_model;
            });
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Opening the system configuration dialog on FXApplication thread failed", e);
        }
    }

    /** The dialog: system fields, one row of id fields per device, and the product id progress. */
    private final class SystemConfigdataDialog extends Dialog {

        private final TextField m_systemId = new TextField();
        private final TextField m_systemName = new TextField();
        /**
         * One pair of fields per device UID: index 0 holds the type id and index 1 the instance
         * id. showInfo and applyChanges rely on that order.
         */
        private final Map<Long, TextField[]> m_deviceFields = new HashMap<>();
        /**
         * Only progress of CollectProductIdsFromDevicesTask reaches this display, so other running
         * tasks do not show in the dialog.
         */
        private final AcceptClassTaskDisplay m_taskDisplay = new AcceptClassTaskDisplay(CollectProductIdsFromDevicesTask.class);

        private SystemConfigdataDialog() {
            super(m_owner, true, true, RES.getString("systemconfigdata.dialog.title"), 600, 450, 450, 300);
            // Unregistering when the dialog hides stops the registry from feeding a display whose
            // controls are gone.
            setOnHidden(event -> m_taskDisplayRegistry.unregister(m_taskDisplay));
        }

        @Override
        protected Node createContent() {
            GridPane l_grid = new GridPane();
            l_grid.setHgap(8);
            l_grid.setVgap(6);
            l_grid.setPadding(new Insets(10));
            l_grid.addRow(0, new Label(RES.getString("systemconfigdata.systemid")), m_systemId);
            l_grid.addRow(1, new Label(RES.getString("systemconfigdata.systemname")), m_systemName);
            l_grid.addRow(2, new Label(RES.getString("systemconfigdata.device")), new Label(RES.getString("systemconfigdata.typeid")),
                    new Label(RES.getString("systemconfigdata.instanceid")));
            // Rows 0 to 2 hold the system fields and the column header, so devices start at row 3;
            // with two devices they take rows 3 and 4.
            int l_row = 3;
            for (IETDevice l_device : m_devices) {
                TextField[] l_fields = {new TextField(), new TextField()};
                // If two devices share a UID, the map keeps only the later device's fields, so
                // only those are filled and written back.
                m_deviceFields.put(l_device.getUID(), l_fields);
                l_grid.addRow(l_row++, new Label(l_device.getLabel()), l_fields[0], l_fields[1]);
            }

            Label l_message = new Label();
            ProgressBar l_progress = new ProgressBar();
            l_message.textProperty().bind(m_taskDisplay.messageProperty());
            l_progress.progressProperty().bind(m_taskDisplay.progressProperty());
            // The message and the progress bar take up space only while the display is visible.
            FXUtil.bindManagedAndVisible(m_taskDisplay.visibleProperty(), l_message, l_progress);
            // The grid scrolls, so many device rows do not push the progress lines out of the
            // dialog.
            return new VBox(6, new ScrollPane(l_grid), l_message, l_progress);
        }

        @Override
        protected void loadData() {
            m_systemId.setText(m_model.getSystemId());
            m_systemName.setText(m_model.getSystemName());
            // Known infos are shown first; the task below may overwrite them for the devices it
            // reports.
            m_model.getSystemDeviceInfos().forEach(this::showInfo);

            // The display is registered before the task is enqueued, so it is in place when the
            // task starts reporting.
            m_taskDisplayRegistry.register(m_taskDisplay);
            m_taskManager.enqueue(new CollectProductIdsFromDevicesTask(new ProductIdResultHandler(new FXMessageBoxHandler(m_owner)) {
                @Override
                public void handleResult(List<SystemDeviceInfo> result) {
                    // runLater defers the field updates to the FX thread, whatever thread delivers
                    // the result.
                    Platform.runLater(() -> result.forEach(SystemConfigdataDialog.this::showInfo));
                }

                @Override
                public void handleException(Exception exception, boolean isCancelled) {
                    // A failure, whether cancelled or not, is only logged; the fields keep what
                    // they show and the dialog stays usable.
                    LOG.log(Level.WARNING, "Retrieving product ids failed: " + exception.getMessage(), exception);
                }
            }, m_model, m_devices));
        }

        private void showInfo(SystemDeviceInfo info) {
            // Infos for UIDs without a row, such as devices not passed to this handler, are
            // ignored.
            TextField[] l_fields = m_deviceFields.get(info.getUID());
            if (l_fields != null) {
                l_fields[0].setText(info.getTypeId());
                l_fields[1].setText(info.getInstanceId());
            }
        }

        @Override
        protected boolean applyChanges() {
            m_model.setSystemId(m_systemId.getText());
            m_model.setSystemName(m_systemName.getText());
            // Every row is written back with its current text, whether the user edited it or the
            // task filled it.
            m_deviceFields.forEach((uid, fields) -> m_model.updateSystemDeviceInfoByTxtContent(uid, fields[0].getText(), fields[1].getText()));
            // Returning true accepts the input unconditionally; no field is validated here.
            return true;
        }
    }
}
