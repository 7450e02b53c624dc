/*
 * Shared base for CoLa editor pages that ties hub address, dialect, addressing mode, duplex mode,
 * byte order and two timeout fields to the ColaSettingsModel a subclass returns from
 * getColaSettingsModel. bind() sets up each enum combo box with the localizer bundle before
 * binding its value both ways. Timeout fields get a 0..Integer.MAX_VALUE number filter before they
 * are bound through a StringNumberConverter. It ends by building a binding that is true only while
 * the hub address is valid and both timeout texts are non-empty; subclasses call super.bind()
 * first and then read it via getValidBinding.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.one.toolkit.fx.control.ColaHubAddressField;
import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.settingseditor.model.ColaSettingsModel;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.util.concurrent.Callable;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * The basic class for CoLa settings pages. Contains the common bindings for the controllers of the inherited
 * pages. Must be subclassed.
 */
abstract class ColaSettingsEditorPage extends SettingsEditorPage {

    @FXML
    protected ColaHubAddressField hubAddress;
    @FXML
    protected ComboBox<ColaDialect> comboDialect;
    @FXML
    protected ComboBox<ColaAddressingMode> comboAddressMode;
    @FXML
    protected ComboBox<DuplexMode> comboDuplexMode;
    @FXML
    protected ComboBox<ByteOrder> comboByteOrder;
    @FXML
    protected TextField tfConnectTimeout;
    @FXML
    protected TextField tfAdditionalTimeout;

    /**
     * Null until bind() runs; only the base check lives here, and subclasses keep their own checks
     * separately.
     */
    private BooleanBinding m_validBinding;

    protected ColaSettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    /**
     * Called once for each bound property during bind(), so it should return the same model on
     * every call, or the controls would end up bound to different models.
     */
    protected abstract ColaSettingsModel getColaSettingsModel();

    /**
     * Final, so subclasses can combine this check with their own but cannot replace it.
     */
    protected final BooleanBinding getValidBinding() {
        return m_validBinding;
    }

    /**
     * Subclasses reach this through super.bind() at the start of their own bind().
     */
    @Override
    void bind() {

        // Bind to internal properties.
        hubAddress.hubAddressProperty().bindBidirectional(getColaSettingsModel().hubAddressProperty());

        // Bind combo boxes to the settings model.
        FXEnumUtil.bindComboBoxToEnum(ColaDialect.class, comboDialect, getSettingsLocalizerBundle());
        // Two-way: choosing a dialect writes to the model, and a change in the model shows up in
        // the combo box.
        comboDialect.valueProperty().bindBidirectional(getColaSettingsModel().colaDialectProperty());

        FXEnumUtil.bindComboBoxToEnum(ColaAddressingMode.class, comboAddressMode, getSettingsLocalizerBundle());
        comboAddressMode.valueProperty().bindBidirectional(getColaSettingsModel().colaAddressingModeProperty());

        FXEnumUtil.bindComboBoxToEnum(DuplexMode.class, comboDuplexMode, getSettingsLocalizerBundle());
        comboDuplexMode.valueProperty().bindBidirectional(getColaSettingsModel().duplexModeProperty());

        FXEnumUtil.bindComboBoxToEnum(ByteOrder.class, comboByteOrder, getSettingsLocalizerBundle());
        comboByteOrder.valueProperty().bindBidirectional(getColaSettingsModel().byteOrderProperty());

        // Bind number fields to the timeout properties.
        NumberValidator.applyNaturalNumbersFilter(tfConnectTimeout, 0, Integer.MAX_VALUE);
        // Text and the model's connectTimeout follow each other both ways, with
        // StringNumberConverter(2000) converting between text and number.
        tfConnectTimeout.textProperty().bindBidirectional(getColaSettingsModel().connectTimeoutProperty(),
                new StringNumberConverter(2000));

        NumberValidator.applyNaturalNumbersFilter(tfAdditionalTimeout, 0, Integer.MAX_VALUE);
        // The additional timeout uses the same filter but a converter given 0.
        tfAdditionalTimeout.textProperty().bindBidirectional(getColaSettingsModel().additionalTimeoutProperty(),
                new StringNumberConverter(0));

        // If any field has a change, the valid state should be recalculated.
        m_validBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                // Starts true and ANDs in each condition; e.g. a valid hub address with connect
                // text "1500" and empty additional text gives false.
                boolean l_valid = true;

                // The hub address field's validProperty is also a dependency, so the result is
                // recomputed when the address becomes valid or invalid.
                l_valid &= hubAddress.isValid();

                l_valid &= tfConnectTimeout.getText() != null;
                l_valid &= !tfConnectTimeout.getText().equals("");

                l_valid &= tfAdditionalTimeout.getText() != null;
                l_valid &= !tfAdditionalTimeout.getText().equals("");

                return l_valid;
            }
        }, hubAddress.validProperty(), tfConnectTimeout.textProperty(), tfAdditionalTimeout.textProperty());
    }
}
