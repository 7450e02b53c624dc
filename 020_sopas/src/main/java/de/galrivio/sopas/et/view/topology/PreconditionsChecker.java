/*
 * Mouse handler that runs before a connection change: it records the currently selected connection
 * toggle on the TopologyPlate. If the device window is open, it also shows an info dialog and
 * consumes the event.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.event.EventHandler;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class PreconditionsChecker implements EventHandler<MouseEvent> {
    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(PreconditionsChecker.class);
    private final IETDevice m_device;
    private final TopologyPlate m_topologyPlate;
    private final ToggleGroup m_connectionsToggleGrp;

    public PreconditionsChecker(IETDevice p_device, TopologyPlate p_topologyPlate, ToggleGroup p_connectionsToggleGrp) {
        m_device = p_device;
        m_topologyPlate = p_topologyPlate;
        m_connectionsToggleGrp = p_connectionsToggleGrp;
    }

    @Override
    public void handle(MouseEvent event) {
        // Stored first and unconditionally, so ChangeCommunicationSettingsHandler can reselect
        // this toggle when the user declines an exchange.
        m_topologyPlate.setOldToggle(m_connectionsToggleGrp.getSelectedToggle());

        if (m_device.isDeviceWindowOpen()) {
            MessageBox.InfoBuilder.create()
                .owner(getStage())
                .dialogTitle(RESOURCES.getString("rearranger.task.title"))
                .title(RESOURCES.getString("rearrange.preconditions.opendevicewindow.title"))
                .message(RESOURCES.getString("rearrange.preconditions.opendevicewindow.message"))
                .build()
                .showModal();
            // Consuming the event stops its further dispatch, so later handlers of this click do
            // not receive it.
            event.consume();
        }
    }

    /**
     * Owner of the info dialog.
     */
    private Stage getStage() {
        return AppContext.getBean("PrimaryStage", Stage.class);
    }
}
