package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.TcpPort;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaDialectOptions;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;
import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.DuplexMode;

import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Defines the ColaTcpExtendedPage which is displayed in the scan wizard 
 */
public final class ColaTcpExtendedPage extends ScanWizardPage
{
   
   /** Resource bundle to access the text elements */
   private static final ResourceBundle RES = ResourceDriver.getResourceDriver( ColaSerialExtendedPage.class ).getTextResourceBundle();
   
   /* VBoxes, TitlePanes, CheckBoxes, Labels and ComboBoxes, which layout will be adjusted to the mode */
   @FXML
   private VBox portsColaVBox, portsCola2VBox, protocolColaVBox, protocolCola2VBox, timingCola2VBox;
   @FXML
   private CheckBox checkPort2111, checkPort2112, checkPort2122, checkCustomPort, checkCustomPortCola2;
   @FXML
   private Node customPortPane, customPortPaneCola2;
   @FXML
   private ListView<TcpPort> listTcpPorts, listTcpPortsCola2;
   @FXML
   private CheckBox checkEnableHubscan, checkEnableHubscanCola2, checkEnableSSLCola2;
   @FXML
   private ComboBox<ColaDialectOptions> comboDialect;
   @FXML
   private ComboBox<ColaAddressingMode> comboAddressMode;
   @FXML
   private ComboBox<DuplexMode> comboDuplexMode;
   @FXML
   private ComboBox<ByteOrder> comboByteOrder;
   @FXML
   private Label lblScanTimeout, lblConnectTimeout, lblAdditionalTimeout, lblSessionTimeout;
   @FXML
   private TextField tfScanTimeout, tfConnectTimeout, tfAdditionalTimeout, tfSessionTimeout;
   @FXML
   private CheckBox selectAll, selectAllCola2;
   @FXML
   private Button addPortButton, editPortButton, deletePortButton;


   /**
    * Constructs the ColaTcpExtendedPage
    * @param p_scanWizardModel
    *        is the model of the scanwizard
    */
   protected ColaTcpExtendedPage( final ScanWizardModel p_scanWizardModel )
   {
      super( p_scanWizardModel );
   }
   
   
   /**
    * Wires every control on this page to the TCP component or to the model's port lists.
    * Bidirectional bindings copy the component's current value into the control when they are
    * made, so the model decides the initial state, not the FXML defaults.
    */
   @Override
   void bind()
   {
      final ColaTCPComponent l_component = getModel().getCommunicationComponent( ColaTCPComponent.class );
      // The page is skipped in the wizard whenever the TCP component is not selected.
      skipProperty().bind( l_component.selectedProperty().not() );
      
      // disable the port, protocol and timing VBoxes when the matching CoLa version is not selected
      portsColaVBox.disableProperty().bind( l_component.useColaProperty().not() );
      portsCola2VBox.disableProperty().bind( l_component.useCola2Property().not() );
      protocolColaVBox.disableProperty().bind( l_component.useColaProperty().not() );
      protocolCola2VBox.disableProperty().bind( l_component.useCola2Property().not() );
      timingCola2VBox.disableProperty().bind( l_component.useCola2Property().not() );
      
      // disable the custom port panes, when custom Ports are not selected
      customPortPane.disableProperty().bind( checkCustomPort.selectedProperty().not() );
      customPortPaneCola2.disableProperty().bind( checkCustomPortCola2.selectedProperty().not() );
      
      // disable the selectAll CheckBox when checkbox is not selected or ListView is empty
      selectAll.disableProperty().bind( checkCustomPort.selectedProperty().not()
            .or( getModel().getColaTCPPorts().sizeProperty().isEqualTo( 0 ) ) );
      selectAllCola2.disableProperty().bind( checkCustomPortCola2.selectedProperty().not()
            .or( getModel().getCola2TCPPorts().sizeProperty().isEqualTo( 0 ) ) );
      
      // bind the checkboxes for the 3 standard-ports and the custom ports to the properties
      checkPort2111.selectedProperty().bindBidirectional( l_component.usePort2111() );
      checkPort2112.selectedProperty().bindBidirectional( l_component.usePort2112() );
      checkPort2122.selectedProperty().bindBidirectional( l_component.usePort2122() );
      checkCustomPort.selectedProperty().bindBidirectional( l_component.useCustomPorts() );
      checkCustomPortCola2.selectedProperty().bindBidirectional( l_component.useCustomPortsCola2() );
      
      // disable the Add-Button, if both UseCustomPort-CheckBoxes are false
      addPortButton.disableProperty().bind( checkCustomPort.selectedProperty().not().
            and( checkCustomPortCola2.selectedProperty().not() ) );
      
      // bind the ListView's to the model
      listTcpPorts.setCellFactory( FXUtil.createSelectableCellsFactory( listTcpPorts ) );
      listTcpPortsCola2.setCellFactory( FXUtil.createSelectableCellsFactory( listTcpPortsCola2 ) );

      // The ListViews get the model's own port lists as items, so adding or removing ports through
      // the model shows up in them directly. The select-all bindings below act on these same
      // lists.
      listTcpPorts.setItems( getModel().getColaTCPPorts() );
      listTcpPortsCola2.setItems( getModel().getCola2TCPPorts() );
      
      // bind the HubScan-CheckBoxes to the properties
      checkEnableHubscan.selectedProperty().bindBidirectional( l_component.hubscanEnabledProperty() );
      checkEnableHubscanCola2.selectedProperty().bindBidirectional( l_component.hubscanEnabledCola2Property() );
      checkEnableSSLCola2.selectedProperty().bindBidirectional( l_component.sslEnabledCola2Property() );
      // Forced visible here, whatever the FXML declares.
      checkEnableSSLCola2.visibleProperty().set( true );
      
      // bind the ComboBoxe's to the properties
      // get the Dialects for the comboDialect out of the ColaDialectOptions
      FXEnumUtil.bindComboBoxToEnum( ColaDialectOptions.class, comboDialect, RES );
      // Items are filled from the enum first; the value binding then selects the component's
      // current constant.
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
      // Each timeout field converts between its text and the component's numeric property in both
      // directions, and starts out showing the component's value.
      tfConnectTimeout.textProperty().bindBidirectional( l_component.connectTimeoutProperty(), new StringNumberConverter() );
      tfAdditionalTimeout.textProperty()
            .bindBidirectional( l_component.additionalTimeoutProperty(), new StringNumberConverter() );
      tfSessionTimeout.textProperty().bindBidirectional( l_component.sessionTimeoutProperty(), new StringNumberConverter() );
      
      // bind the checkBox selectAll to the selectAll-property of the ListView
      // so if the listView selectAll, selectAll is set, vice versa
      selectAll.selectedProperty().bindBidirectional( getModel().getColaTCPPorts().selectAllProperty() );
      // same for the selectAll of the CoLa2 ListView
      selectAllCola2.selectedProperty().bindBidirectional( getModel().getCola2TCPPorts().selectAllProperty() );
      
      // disable the deletePortButton and the editButton when no port is selected
      deletePortButton.disableProperty().bind( listTcpPorts.getSelectionModel().selectedItemProperty().isNull()
            .and( listTcpPortsCola2.getSelectionModel().selectedItemProperty().isNull() ) );
      editPortButton.disableProperty().bind( listTcpPorts.getSelectionModel().selectedItemProperty().isNull()
            .and( listTcpPortsCola2.getSelectionModel().selectedItemProperty().isNull() ) );
      
      // add ChangeListener to listTcpPorts, when focused and both lists have a selection, clear selection of the other listView
      listTcpPorts.focusedProperty().addListener( new ChangeListener<Boolean>()
      {  
         @Override
         public void changed( ObservableValue<? extends Boolean> p_observable, Boolean p_oldValue, Boolean p_newValue )
         {
            // This acts only when the list gains focus and both lists hold a selection. The other
            // list is cleared, so the focused list's item is the one deletePort and editPort act
            // on. Without this, both methods would prefer the CoLa list whenever both lists had a
            // selection.
            if ( p_newValue && null != listTcpPorts.getSelectionModel().getSelectedItem()
                  && null != listTcpPortsCola2.getSelectionModel().getSelectedItem() )
            {
               listTcpPortsCola2.getSelectionModel().clearSelection();
            }
            
         } ; 
      });
      
      // add ChangeListener to listTcpPortsCola2, when focused and both lists have a selection, clear selection of the other listView
      listTcpPortsCola2.focusedProperty().addListener( new ChangeListener<Boolean>()
      {  
         @Override
         public void changed( ObservableValue<? extends Boolean> p_observable, Boolean p_oldValue, Boolean p_newValue )
         {
            // Mirror of the listener above: the CoLa list loses its selection, so a CoLa2 item can
            // be edited or deleted.
            if ( p_newValue && null != listTcpPortsCola2.getSelectionModel().getSelectedItem() 
                  && null != listTcpPorts.getSelectionModel().getSelectedItem()  )
            {
               listTcpPorts.getSelectionModel().clearSelection();
            }
            
         } ;
      });
   }
   
   /**
    * Calls an empty PortEditDialog so that you can add a Port
    */
   @FXML
   public void addPort()
   {
      // Owner window for the modal dialog.
      final Window l_window = listTcpPorts.getScene().getWindow();
      BooleanProperty l_propC = new SimpleBooleanProperty();
      // True only while custom ports are checked and the CoLa port box is enabled, that is while
      // CoLa is in use. It is passed to the dialog together with the CoLa port list.
      l_propC.bind( checkCustomPort.selectedProperty().and( portsColaVBox.disabledProperty().not() ) );
      BooleanProperty l_propC2 = new SimpleBooleanProperty();
      // The same rule for the CoLa2 list and its port box.
      l_propC2.bind( checkCustomPortCola2.selectedProperty().and( portsCola2VBox.disabledProperty().not() ) );
      
      // A fresh TcpPort is passed, so the dialog starts with an empty port.
      new PortEditDialog( l_window, RES.getString( "addPort" ), getModel().getColaTCPPorts(), l_propC, 
            getModel().getCola2TCPPorts(), l_propC2, new TcpPort() ).showModal();
   }

   /**
    * Deletes the selected port out of its ListView.
    * If both ListViews have a selected port,
    * only the one of the first ListView is deleted
    */
   @FXML
   public void deletePort()
   {
      // Reached through a button that stays disabled while neither list has a selection. The CoLa
      // list is checked first, so when both lists have a selection its item is the one removed.
      if ( null != listTcpPorts.getSelectionModel().getSelectedItem() )
      {
         TcpPort l_port = (listTcpPorts).getSelectionModel().getSelectedItem();
            getModel().getColaTCPPorts().remove( l_port );
      }
      else
      {
         TcpPort l_port = listTcpPortsCola2.getSelectionModel().getSelectedItem();
            getModel().getCola2TCPPorts().remove( l_port );
      }
   }
   
   /**
    * Calls PortEditDialog, where you alter the attributes of your selected Port
    * If the ListViews have selected ports
    * It will only open for the 1st one, see deletePort
    */
   @FXML
   public void editPort()
   {
      final Window l_window = listTcpPorts.getScene().getWindow();  
      TcpPort l_port;
      // The CoLa list wins when both lists have a selection. The focus listeners in bind clear the
      // other list when one list gains focus with both selected.
      if ( null != listTcpPorts.getSelectionModel().getSelectedItem() )
      {
         l_port = listTcpPorts.getSelectionModel().getSelectedItem();
      }
      else
      {
         l_port = listTcpPortsCola2.getSelectionModel().getSelectedItem();
      }
      
      // the enabled and useCustom properties are bound
      BooleanProperty l_propC = new SimpleBooleanProperty();
      // Recomputed on every call from the current checkbox and box states, with the same rule as
      // in addPort.
      l_propC.bind( checkCustomPort.selectedProperty().and( portsColaVBox.disabledProperty().not() ) );
      BooleanProperty l_propC2 = new SimpleBooleanProperty();
      l_propC2.bind( checkCustomPortCola2.selectedProperty().and( portsCola2VBox.disabledProperty().not() ) );
      
      // The selected TcpPort instance itself is handed to the dialog.
      new PortEditDialog( l_window, RES.getString( "editPort" ), getModel().getColaTCPPorts(), l_propC, 
            getModel().getCola2TCPPorts(), l_propC2, l_port ).showModal();
   }
}
