/*
 * Lets the user pick ports for the serial link component from the model's serial link port list.
 * The page is skipped while that component is unselected, and its validity follows
 * Selectable.createSelectionBinding over the ports. The select-all box and the selectAll and
 * selectNone handlers change the port selection.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.SerialLinkComponent;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.ISelectable;
import de.galrivio.sopas.one.toolkit.fx.Selectable;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

public final class SerialLinkPortPage extends ScanWizardPage {

    @FXML
    private ListView<SerialPort> listOfSerialPorts;
    @FXML
    private CheckBox             selectAll;

    SerialLinkPortPage(ScanWizardModel model) {
        super(model);
    }

    @Override
    void bind() {
        listOfSerialPorts.setCellFactory(FXUtil.createSelectableCellsFactory(listOfSerialPorts));
        listOfSerialPorts.setItems(getModel().getSerialLinkPorts());

        validProperty().bind(Selectable.createSelectionBinding(getModel().getSerialLinkPorts()));
        skipProperty().bind(getModel().getCommunicationComponent(SerialLinkComponent.class).selectedProperty().not());
        selectAll.selectedProperty().bindBidirectional(getModel().getSerialLinkPorts().selectAllProperty());

        // deselect all ports when the page gets skipped
        skipProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // A change listener fires only on a change, so the ports are not cleared if the
                // page is already skipped when bind runs; they are cleared each time skip turns
                // true afterwards.
                if (newValue != null && newValue) {
                    getModel().getSerialLinkPorts().forEach(port -> port.setSelected(false));
                }
            }
        });
    }

    /**
     * FXML handler that marks each port in the model list selected, one at a time.
     */
    @FXML
    public void selectAll() {
        for (ISelectable l_selectable : getModel().getSerialLinkPorts()) {
            l_selectable.selectedProperty().set(true);
        }
    }

    /**
     * FXML handler that clears the selection of each port in the model list.
     */
    @FXML
    public void selectNone() {
        for (ISelectable l_selectable : getModel().getSerialLinkPorts()) {
            l_selectable.selectedProperty().set(false);
        }
    }
}
