/*
 * Ties every control of the extended serial settings page, two ways, to a property of the model's
 * ColaSerialComponent, so the page shows the component's current values and each edit goes
 * straight back into it. All the work is in bind, which fetches the component once and then wires
 * the baudrate list, the enum combo boxes, the SiLink and transparent-mode settings, the advanced
 * options and the timeout fields. The page is skipped while the component is deselected and is
 * valid only while at least one baudrate in the model's list is selected.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaDialectOptions;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaSerialComponent;
import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;

import java.util.ResourceBundle;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * Wizard page that allows to configure the communication parameters for the cola serial
 * connection.
 * 
 *
 */
public final class ColaSerialExtendedPage extends ScanWizardPage
{
  /**
   * One text bundle for the whole class, looked up when the class is initialised and shared by the
   * baudrate label converter and every enum combo box.
   */
  private static final ResourceBundle RES = ResourceDriver.getResourceDriver(ColaSerialExtendedPage.class)
      .getTextResourceBundle();

  @FXML
  private TabPane tabPane;

  /**
   * setItems in bind gives this view the model's own baudrate list, so checking a row here changes
   * the model's list.
   */
  @FXML
  private ListView<FXEnumUtil.SelectableEnum<Baudrate>> listBaudrates;

  @FXML
  private CheckBox selectAllBaudrates;

  @FXML
  private ComboBox<Databits> comboDatabits;

  @FXML
  private ComboBox<Parity> comboParity;

  @FXML
  private ComboBox<Stopbits> comboStopbits;

  @FXML
  private CheckBox checkEnableHubscan;

  @FXML
  private ComboBox<ColaDialectOptions> comboDialect;

  @FXML
  private ComboBox<ColaAddressingMode> comboAddressMode;

  @FXML
  private ComboBox<DuplexMode> comboDuplexMode;

  @FXML
  private ComboBox<ByteOrder> comboByteOrder;

  @FXML
  private TextField tfScanTimeout;

  @FXML
  private TextField tfConnectTimeout;

  @FXML
  private TextField tfAdditionalTimeout;

  @FXML
  private CheckBox cbSilink1Wakeup;

  @FXML
  private CheckBox cbSilink2Transparent;

  @FXML
  private ComboBox<TransparentModeBaudrates> cBoxTransparentBaudrate;

  @FXML
  private ComboBox<TransparentModeDatabits> cBoxTransparentDatabits;

  @FXML
  private ComboBox<TransparentModeParity> cBoxTransparentParity;

  @FXML
  private TextField tfTransparentReturnPattern;

  /**
   * bind disables this box whenever cbSilink2Transparent is unchecked.
   */
  @FXML
  private HBox hBoxTransparentMode;

  /**
   * Constructor.
   * 
   * @param model ScanWizard model.
   */
  protected ColaSerialExtendedPage(ScanWizardModel model)
  {
    super(model);
  }

  @Override
  void bind()
  {
    // Fetched once; every binding below targets this same component instance.
    ColaSerialComponent l_component = getModel().getCommunicationComponent(ColaSerialComponent.class);

    // The wizard skips this page while the serial component is deselected, and the binding follows
    // later changes of that selection too.
    skipProperty().bind(l_component.selectedProperty().not());

    // Setup list of selectable baudrates.
    FXEnumUtil.SelectableEnumLabelConverter<Baudrate> l_selectableEnumLabelConverter

        = new FXEnumUtil.SelectableEnumLabelConverter<Baudrate>(getModel().getBaudrates(), RES);

    // The converter was built from the same model list and RES, so each cell is labelled from the
    // bundle.
    listBaudrates.setCellFactory(

        FXUtil.createSelectableCellsFactory(listBaudrates, l_selectableEnumLabelConverter));

    listBaudrates.setItems(getModel().getBaudrates());

    // Two-way, so ticking the box sets the list's select-all state, and a change of that state in
    // the list shows up in the box.
    selectAllBaudrates.selectedProperty().bindBidirectional(getModel().getBaudrates().selectAllProperty());

    // setup combo box of databits.
    FXEnumUtil.bindComboBoxToEnum(Databits.class, comboDatabits, RES);

    // bindBidirectional first copies the component's value into the combo, so the combo opens on
    // the stored setting; every combo binding below works the same way.
    comboDatabits.valueProperty().bindBidirectional(l_component.databits());

    // setup combo box of transparent mode baudrates
    FXEnumUtil.bindComboBoxToEnum(TransparentModeBaudrates.class, cBoxTransparentBaudrate, RES);

    cBoxTransparentBaudrate.valueProperty().bindBidirectional(l_component.getTransparentModeBaudrate());

    // setup combo box of transparent mode databits
    FXEnumUtil.bindComboBoxToEnum(TransparentModeDatabits.class, cBoxTransparentDatabits, RES);

    cBoxTransparentDatabits.valueProperty().bindBidirectional(l_component.transparentModeDatabits());

    // setup combo box of parity.
    FXEnumUtil.bindComboBoxToEnum(Parity.class, comboParity, RES);

    comboParity.valueProperty().bindBidirectional(l_component.parity());

    // setup combo box of transparent mode parity
    FXEnumUtil.bindComboBoxToEnum(TransparentModeParity.class, cBoxTransparentParity, RES);

    cBoxTransparentParity.valueProperty().bindBidirectional(l_component.transparentModeParity());

    // setup combo box of stopbits.
    FXEnumUtil.bindComboBoxToEnum(Stopbits.class, comboStopbits, RES);

    comboStopbits.valueProperty().bindBidirectional(l_component.stopbits());

    StringProperty l_transparentModeReturnPattern = l_component.transparentModeReturnPattern();
    // The return pattern is plain text, so unlike the timeout fields it needs no converter.
    tfTransparentReturnPattern.textProperty().bindBidirectional(l_transparentModeReturnPattern);

    // Add binding for silink 1 wakeup
    cbSilink1Wakeup.selectedProperty().bindBidirectional(l_component.siLinkWeakup());

    // Add binding for silink 2 transparent mode
    cbSilink2Transparent.selectedProperty().bindBidirectional(l_component.siLink2TransparentMode());

    // Setup advanced tab.
    checkEnableHubscan.selectedProperty().bindBidirectional(l_component.hubscanEnabledProperty());

    FXEnumUtil.bindComboBoxToEnum(ColaDialectOptions.class, comboDialect, RES);

    comboDialect.valueProperty().bindBidirectional(l_component.colaDialectProperty());

    // Now setup the remaining three combo boxes.
    FXEnumUtil.bindComboBoxToEnum(ColaAddressingMode.class, comboAddressMode, RES);

    comboAddressMode.valueProperty().bindBidirectional(l_component.colaAddressingModeProperty());

    FXEnumUtil.bindComboBoxToEnum(DuplexMode.class, comboDuplexMode, RES);

    comboDuplexMode.valueProperty().bindBidirectional(l_component.duplexModeProperty());

    FXEnumUtil.bindComboBoxToEnum(ByteOrder.class, comboByteOrder, RES);

    comboByteOrder.valueProperty().bindBidirectional(l_component.byteOrderProperty());

    // Now the three text fields containing timeout values.
    tfScanTimeout.textProperty().bindBidirectional(l_component.scanTimeoutProperty(), new StringNumberConverter());

    // Each timeout field gets its own StringNumberConverter, which maps the field's text to and
    // from the component's numeric property.
    tfConnectTimeout.textProperty()
        .bindBidirectional(l_component.connectTimeoutProperty(), new StringNumberConverter());

    tfAdditionalTimeout.textProperty()
        .bindBidirectional(l_component.additionalTimeoutProperty(), new StringNumberConverter());

    // indicate invalid state in case no baudrate is selected.
    validProperty().bind(getModel().getBaudrates().anyElementSelectedProperty());
    
    //dis/enable TM options
    hBoxTransparentMode.disableProperty().bind(cbSilink2Transparent.selectedProperty().not());
  }

}
