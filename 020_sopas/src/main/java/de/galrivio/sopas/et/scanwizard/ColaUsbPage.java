package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaDialectOptions;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaUsbComponent;
import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.DuplexMode;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * Extended settings page for CoLa over USB. Unlike the TCP page it has no port lists, and only the
 * CoLa2 protocol and timing boxes are gated by the protocol choice.
 */
public final class ColaUsbPage extends ScanWizardPage
{
   
   /** Resource bundle to access the text elements */
   private static final ResourceBundle RES = ResourceDriver.getResourceDriver( ColaSerialExtendedPage.class ).getTextResourceBundle();
   
   @FXML
   private CheckBox checkEnableHubscan, checkEnableHubscanCola2;
   @FXML
   private ComboBox<ColaDialectOptions> comboDialect;
   @FXML
   private ComboBox<ColaAddressingMode> comboAddressMode;
   @FXML
   private VBox protocolCola2VBox, timingCola2VBox;
   @FXML
   private ComboBox<DuplexMode> comboDuplexMode;
   @FXML
   private ComboBox<ByteOrder> comboByteOrder;
   @FXML
   private TextField tfScanTimeout, tfConnectTimeout, tfAdditionalTimeout, tfSessionTimeout;

   /**
    * @param p_scanWizardModel
    *        is the model of the scanwizard
    */
   protected ColaUsbPage( final ScanWizardModel p_scanWizardModel )
   {
      super( p_scanWizardModel );
   }

   @Override
   void bind()
   {
      final ColaUsbComponent l_component = (ColaUsbComponent) getModel().getCommunicationComponent( ColaUsbComponent.class );
      // Skipped in the wizard whenever the USB component is not selected.
      skipProperty().bind( l_component.selectedProperty().not() );
      
      // disable the CoLa2 VBoxes, when CoLa2 is not selected
      protocolCola2VBox.disableProperty().bind( l_component.useCola2Property().not() );
      timingCola2VBox.disableProperty().bind( l_component.useCola2Property().not() );
      
      // bind the HubScan-CheckBoxes to the properties
      checkEnableHubscan.selectedProperty().bindBidirectional( l_component.hubscanEnabledProperty() );
      checkEnableHubscanCola2.selectedProperty().bindBidirectional( l_component.hubscanEnabledCola2Property() );
      
      // bind the ComboBoxe's to the properties
      // get the Dialects for the comboDialect out of the ColaDialectOptions
      FXEnumUtil.bindComboBoxToEnum( ColaDialectOptions.class, comboDialect, RES );
      // Items are filled from the enum first; the value binding then selects the component's
      // current constant. On binding, the combo takes the component's value.
      comboDialect.valueProperty().bindBidirectional( l_component.colaDialectProperty() );
      // get the Strings for the comboAdressMode out of the ColaAdressingMode
      FXEnumUtil.bindComboBoxToEnum( ColaAddressingMode.class, comboAddressMode, RES );
      comboAddressMode.valueProperty().bindBidirectional( l_component.colaAddressingModeProperty() );
      // get the Strings for the comboDuplexMode out of the DuplexMode
      FXEnumUtil.bindComboBoxToEnum( DuplexMode.class, comboDuplexMode, RES );
      comboDuplexMode.valueProperty().bindBidirectional( l_component.duplexModeProperty() );
      // get the Strings for the comboByteOrder out of the ByteOrder
      FXEnumUtil.bindComboBoxToEnum( ByteOrder.class, comboByteOrder, RES );
      comboByteOrder.valueProperty().bindBidirectional( l_component.byteOrderProperty() );
      
      // bind the TextFields to the properties
      tfScanTimeout.textProperty().bindBidirectional( l_component.scanTimeoutProperty(), new StringNumberConverter() );
      // Text and the numeric timeout properties are converted in both directions, and each field
      // starts with the component's value.
      tfConnectTimeout.textProperty().bindBidirectional( l_component.connectTimeoutProperty(), new StringNumberConverter() );
      tfAdditionalTimeout.textProperty()
            .bindBidirectional( l_component.additionalTimeoutProperty(), new StringNumberConverter() );
      tfSessionTimeout.textProperty().bindBidirectional( l_component.sessionTimeoutProperty(), new StringNumberConverter() );
   }
   
   /**
    * Ports are not configurable on this page. These no-ops give a handler named in the FXML a
    * method to resolve to, because FXMLLoader fails on a missing handler.
    */
   @FXML public void deletePort()
   {
      // Not needed
   }
   
   @FXML public void addPort()
   {
      // Not needed
   }
   
   @FXML public void editPort()
   {
      // Not needed 
   }
   
   @FXML public void selectAll()
   {
      // Not needed
   }
   
   @FXML public void selectNone()
   {
      // Not needed    
   }

}
