/*
 * Shows the model's cola serial ports as a checkable list and ties the page's skip and valid
 * states to the model. The page is skipped while the serial component is deselected, is valid once
 * any port is checked, and clears the selection of every port when it becomes skipped.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaSerialComponent;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

/**
 * Wizard page that allows to select the serial ports the client shall connect to.
 * 
 *
 */
public final class ColaSerialPortPage extends ScanWizardPage
{

  @FXML
  private ListView<SerialPort> listOfSerialPorts;

  @FXML
  private CheckBox selectAll;

  /**
   * Constructor.
   * 
   * @param model ScanWizard model.
   */
  ColaSerialPortPage(ScanWizardModel model)
  {
    super(model);
  }

  @Override
  void bind()
  {
    listOfSerialPorts.setCellFactory(FXUtil.<SerialPort> createSelectableCellsFactory(listOfSerialPorts));
    listOfSerialPorts.setItems(getModel().getColaSerialPorts());

    skipProperty().bind(getModel().getCommunicationComponent(ColaSerialComponent.class).selectedProperty().not());
    selectAll.selectedProperty().bindBidirectional(getModel().getColaSerialPorts().selectAllProperty());

    validProperty().bind(getModel().getColaSerialPorts().anyElementSelectedProperty());

    // Added after skip is bound, this listener reacts only to later changes; a skip value that is
    // already true when bind runs leaves the ports' selections as they are.
    skipProperty().addListener(new ChangeListener<Boolean>()
      {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
            Boolean newValue)
        {
          //deselect all selected communication channels if they should be skipped
          if(newValue != null && newValue)
          {
            getModel().getColaSerialPorts().forEach((SerialPort port) -> port.setSelected(false));
          }
        }
      });
  }
}
