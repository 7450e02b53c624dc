/*
 * Shows the model's serial ports as selectable entries for the device type path. The page is
 * always valid, and whenever it becomes skipped every port is deselected, so no selection remains
 * while the page is hidden.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

public final class SerialPortPage extends ScanWizardPage {
    @FXML
    private ListView<SerialPort> listOfSerialPorts;

    @FXML
    private CheckBox             selectAll;

    SerialPortPage(ScanWizardModel model) {
        super(model);
    }

    @Override
    void bind() {
        listOfSerialPorts.setItems(getModel().getSerialPorts());
        listOfSerialPorts.setCellFactory(FXUtil.createSelectableCellsFactory(listOfSerialPorts));
        // per default, a serial port page is valid in a scan wizard
        validProperty().set(true);

        selectAll.selectedProperty().bindBidirectional(getModel().getSerialPorts().selectAllProperty());

        // deselect all ports when the page gets skipped
        skipProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // ScanWizardContent binds this page's skip state after bind() has run, so flag
                // changes reach this listener; deselecting the last serial profile, for example,
                // sets skip to true and clears every port.
                if (newValue != null && newValue) {
                    getModel().getSerialPorts().forEach(port -> port.setSelected(false));
                }
            }
        });
    }
}
