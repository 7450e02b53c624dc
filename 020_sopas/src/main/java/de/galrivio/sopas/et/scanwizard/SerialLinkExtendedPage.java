/*
 * Binds the serial link component's extended settings to the page controls. The baud rate list and
 * its select-all box go to the model's serial link baud rates, the data bits, parity and stop bits
 * boxes and the three timeout fields go to the component, and the activation box goes to its
 * activation flag. The page is skipped while the component is unselected and is valid only while
 * at least one baud rate is selected.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.SerialLinkComponent;
import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * Extended serial link page.
 */
public final class SerialLinkExtendedPage extends ScanWizardPage {

    /**
     * Class-level text bundle that labels enum values in the list and combo boxes; it is separate
     * from the bundle the base class gets with the FXML.
     */
    private static final ResourceBundle RES = ResourceDriver.getResourceDriver(SerialLinkExtendedPage.class)
            .getTextResourceBundle();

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
    private TextField tfScanTimeout;
    @FXML
    private TextField tfConnectTimeout;
    @FXML
    private TextField tfAdditionalTimeout;
    @FXML
    private CheckBox checkboxActivation;

    /**
     * Constructs a SerialLinkExtendedPage object.
     * @param model the data model
     */
    protected SerialLinkExtendedPage(ScanWizardModel model) {
        super(model);
    }

    @Override
    void bind() {

        SerialLinkComponent l_component = getModel().getCommunicationComponent(SerialLinkComponent.class);

        // Skip follows the component selection, so deselecting the serial link component skips
        // this page.
        skipProperty().bind(l_component.selectedProperty().not());

        // The converter receives the same baud rate list the view shows, together with RES, to
        // label each entry.
        FXEnumUtil.SelectableEnumLabelConverter<Baudrate> l_selectableEnumLabelConverter = new FXEnumUtil.SelectableEnumLabelConverter<>(
                getModel().getSerialLinkBaudrates(), RES);

        listBaudrates.setCellFactory(FXUtil.createSelectableCellsFactory(listBaudrates, l_selectableEnumLabelConverter));
        listBaudrates.setItems(getModel().getSerialLinkBaudrates());
        selectAllBaudrates.selectedProperty().bindBidirectional(getModel().getSerialLinkBaudrates().selectAllProperty());

        // Each combo box is filled from its enum before its value is bound both ways, so a choice
        // in the box is written to the component and a component value appears in the box.
        FXEnumUtil.bindComboBoxToEnum(Databits.class, comboDatabits, RES);
        comboDatabits.valueProperty().bindBidirectional(l_component.databits());

        FXEnumUtil.bindComboBoxToEnum(Parity.class, comboParity, RES);
        comboParity.valueProperty().bindBidirectional(l_component.parity());

        FXEnumUtil.bindComboBoxToEnum(Stopbits.class, comboStopbits, RES);
        comboStopbits.valueProperty().bindBidirectional(l_component.stopbits());

        // Timeouts pass through StringNumberConverter: an empty field writes 0 to the property, a
        // property value of 500 shows as 500, and non-integer text makes fromString throw.
        tfScanTimeout.textProperty()
                .bindBidirectional(l_component.scanTimeoutProperty(), new StringNumberConverter());

        tfConnectTimeout.textProperty()
                .bindBidirectional(l_component.connectTimeoutProperty(), new StringNumberConverter());

        tfAdditionalTimeout.textProperty()
                .bindBidirectional(l_component.additionalTimeoutProperty(),
                        new StringNumberConverter());

        checkboxActivation.selectedProperty().bindBidirectional(l_component.isActivation());

        // validity is defined by a selected baudrate
        validProperty().bind(getModel().getSerialLinkBaudrates().anyElementSelectedProperty());
    }
}
