/*
 * Renders one IMatch as a radio item in a device plate's context menu, with a graphic of labels
 * describing the scanned device. Its selected state follows the match's current-device binding,
 * its visibility follows the match's visible binding, and choosing it runs a
 * ChangeCommunicationSettingsHandler. The shared ToggleGroup lets only one of its items be
 * selected at a time. terminate() detaches the binding, listener and action handler.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeResultHandler;
import de.galrivio.sopas.etlogic.view.topology.IMatch;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * <p>
 * The presentation of a scanned device in the context menu of a {@link DevicePlate}.
 * </p>
 */
public class ScannedDeviceMenuItem extends RadioMenuItem {
    /**
     * Ignores the old and new values and recomputes the selection from isCurrentDevice whenever
     * the binding changes.
     */
    private final class UpdateCurrentDeviceHandler implements
            ChangeListener<Boolean> {

        @Override
        public void changed(
                ObservableValue<? extends Boolean> observable,
                Boolean oldValue, Boolean newValue) {
            ScannedDeviceMenuItem.this.updateSelection();
        }
    }

    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(ScannedDeviceMenuItem.class);

    private final VBox m_parent;
    /**
     * Not final because terminate clears it.
     */
    private IETDevice m_device;
    private final IMatch m_match;
    /**
     * Kept as a field so terminate can remove the listener from the same binding it was added to.
     */
    private BooleanBinding m_isCurrentDeviceBinding;
    private final UpdateCurrentDeviceHandler m_updateCurrentDeviceHandler;

    public ScannedDeviceMenuItem(IETDevice p_device, IMatch p_match, ToggleGroup p_toggleGroup, RearrangeResultHandler p_resultHandler, TopologyPlate p_topologyPlate) {
        // Empty text: all visible content is the graphic built in m_parent.
        super("");
        this.m_device = p_device;
        this.m_match = p_match;

        // The id is "connectionId_" plus the match's connection id, with special CSS characters
        // replaced.
        String l_convertedConnectionId = FXUtil.replaceSpecialCSSCharacters("connectionId_" + m_match.getConnectionId());
        setId(l_convertedConnectionId);

        m_isCurrentDeviceBinding = m_match.createCurrentDeviceBinding(p_device);

        getStyleClass().addAll("scanned-device-menu-item");

        this.m_parent = new VBox();
        IScannedDevice l_scannedDevice = p_match.getScannedDevice();
        initializeLabels(l_scannedDevice);
        visibleProperty().bind(m_match.createVisibleBinding(m_device));
        // The initial state is set explicitly because the listener added below only fires on later
        // changes.
        updateSelection();
        m_updateCurrentDeviceHandler = new UpdateCurrentDeviceHandler();
        this.m_isCurrentDeviceBinding.addListener(m_updateCurrentDeviceHandler);
        setGraphic(m_parent);
        // Radio items in one ToggleGroup deselect each other when one of them is selected.
        setToggleGroup(p_toggleGroup);
        setOnAction(new ChangeCommunicationSettingsHandler(p_device, p_match, p_resultHandler, p_topologyPlate));
    }

    private void updateSelection() {
        setSelected(m_match.isCurrentDevice(m_device));
    }

    private void initializeLabels(IScannedDevice p_scannedDevice) {
        m_parent.getChildren().clear();
        // A match without a scanned device gets a single "none" label styled as
        // no-connection-label.
        if (p_scannedDevice == null) {
            Label l_deviceLabel = new Label(RESOURCES.getString("connection.none"));
            l_deviceLabel.getStyleClass().add("no-connection-label");
            m_parent.getChildren().add(l_deviceLabel);
            return;
        }
        Label l_deviceLabel = new Label(p_scannedDevice.getLabel());
        m_parent.getChildren().add(l_deviceLabel);
        addVersionAndSerialNumber(p_scannedDevice);

        // Final layout, top to bottom: device label, version and serial block, displayable
        // connection id.
        Label l_connectionId = new Label(p_scannedDevice.getConnectionId().getDisplayableValue());
        m_parent.getChildren().add(l_connectionId);
    }

    /**
     * Two columns side by side: fixed captions on the left and the scanned values on the right,
     * paired by their order.
     */
    private void addVersionAndSerialNumber(IScannedDevice p_scannedDevice) {
        VBox l_description = new VBox();
        Label l_versionDescription = new Label("Version:");
        l_description.getChildren().add(l_versionDescription);
        Label l_serialNumberDescription = new Label("S/N:");
        l_description.getChildren().add(l_serialNumberDescription);
        VBox l_values = new VBox();
        Label l_versionNumber = new Label(p_scannedDevice.getVersion());
        l_values.getChildren().add(l_versionNumber);
        Label l_serialNumber = new Label(p_scannedDevice.getSerialNumber());
        l_values.getChildren().add(l_serialNumber);

        HBox l_container = new HBox();
        l_container.getChildren().add(l_description);
        l_container.getChildren().add(l_values);

        m_parent.getChildren().add(l_container);
    }

    /**
     * Call when the item is discarded; afterwards the item no longer reacts to binding changes or
     * actions.
     */
    public void terminate() {
        visibleProperty().unbind();
        setOnAction(null);
        m_isCurrentDeviceBinding.removeListener(m_updateCurrentDeviceHandler);
        m_isCurrentDeviceBinding = null;
        m_device = null;
    }

    @Override
    public String toString() {

        // m_device shows as null once terminate has run.
        return "ScannedDeviceMenuItem [m_device=" + m_device + ", m_match=" + m_match + "]";
    }
}
