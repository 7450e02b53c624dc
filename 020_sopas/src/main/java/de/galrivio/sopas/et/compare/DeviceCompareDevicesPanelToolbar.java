package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

/**
 * Toolbar containing buttons for the source panel toolbar
 */
public class DeviceCompareDevicesPanelToolbar extends AnchorPane implements Initializable
{
    private static final Logger LOG = Logger.getLogger(DeviceCompareDevicesPanelToolbar.class.getName());

    @FXML
    private Button btnAdd;

    private final IDeviceCompareModel m_model;
    private final ObservableValue<IETDevice> m_selectedDevice;

    /**
     * Construct a device compare source panel toolbar.
     * 
     * @param model The compare device model this toolbar belongs to.
     * @param selectedDevice The selected device of the model this toolbar belongs to.
     */
    public DeviceCompareDevicesPanelToolbar(IDeviceCompareModel model, ObservableValue<IETDevice> selectedDevice)
    {
        // Assigned before loading the FXML, because initialize() reads both fields.
        m_model = model;
        m_selectedDevice = selectedDevice;

        try
        {
            FXUtil.loadFXML(this, this);
        }
        catch (IOException e)
        {
            LOG.log(Level.SEVERE, "Unable to load fxml for DeviceCompareSourcePanelToolbar!", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        // The button is disabled under the same condition as the panel's Add menu item, and is
        // re-evaluated when the selection or the compared device list changes.
        btnAdd.disableProperty().bind(
                Bindings.createBooleanBinding(() -> !m_model.isAddingPossible(m_selectedDevice.getValue()), m_selectedDevice,
                        m_model.getComparedDevicesUnmodifiable()));
    }

    /**
     * Event handler for add button action. Adds selected device to the model.
     * 
     * @param event the action event.
     */
	@FXML
	public void addSelectedDeviceAction(ActionEvent event) {
		// This relies on the disabled binding to avoid adding when isAddingPossible rejects the
		// selection.
		m_model.addDevice(m_selectedDevice.getValue());
	}
}
