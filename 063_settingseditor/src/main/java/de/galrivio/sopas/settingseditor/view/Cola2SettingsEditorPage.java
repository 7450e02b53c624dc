/*
 * Shared base for CoLa 2 editor pages that links addressing mode, byte order and the two timeout
 * fields to whichever Cola2SettingsModel the subclass returns from getCola2SettingsModel. bind()
 * sets up each combo box for its enum type with the localizer bundle, then ties the box's value to
 * the model in both directions. Timeout fields first get a non-negative number filter and are then
 * bound through a StringNumberConverter. Finally it builds a binding that is true only while both
 * timeout texts are non-empty, which subclasses read through getValidBinding and combine into the
 * page's valid property.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.settingseditor.model.Cola2SettingsModel;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.util.concurrent.Callable;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * The basic class for CoLa 2 settings pages. Contains the common bindings for the controllers of the inherited
 * pages. Must be subclassed.
 */
abstract class Cola2SettingsEditorPage extends SettingsEditorPage {

    @FXML
    protected ComboBox<ColaAddressingMode> comboAddressMode;
    @FXML
    protected ComboBox<ByteOrder> comboByteOrder;
    @FXML
    protected TextField tfConnectTimeout;
    @FXML
    protected TextField tfAdditionalTimeout;

    /**
     * Null until bind() runs, so subclasses must call super.bind() before they read
     * getValidBinding.
     */
    private BooleanBinding m_validBinding;

    protected Cola2SettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    /**
     * Called several times during bind(), once for each bound property, so it should return the
     * same model on every call.
     */
    protected abstract Cola2SettingsModel getCola2SettingsModel();

    protected final BooleanBinding getValidBinding() {
        return m_validBinding;
    }

    @Override
    void bind() {

        // Bind combo boxes to the settings model.
        FXEnumUtil.bindComboBoxToEnum(ColaAddressingMode.class, comboAddressMode, getSettingsLocalizerBundle());
        comboAddressMode.valueProperty().bindBidirectional(getCola2SettingsModel().colaAddressingModeProperty());

        FXEnumUtil.bindComboBoxToEnum(ByteOrder.class, comboByteOrder, getSettingsLocalizerBundle());
        comboByteOrder.valueProperty().bindBidirectional(getCola2SettingsModel().byteOrderProperty());

        // Bind number fields to the timeout properties.
        NumberValidator.applyNaturalNumbersFilter(tfConnectTimeout, 0, Integer.MAX_VALUE);
        // Text and the model's connectTimeout now follow each other both ways, with
        // StringNumberConverter(2000) converting between text and number.
        tfConnectTimeout.textProperty().bindBidirectional(getCola2SettingsModel().connectTimeoutProperty(),
                new StringNumberConverter(2000));

        NumberValidator.applyNaturalNumbersFilter(tfAdditionalTimeout, 0, Integer.MAX_VALUE);
        tfAdditionalTimeout.textProperty().bindBidirectional(getCola2SettingsModel().additionalTimeoutProperty(),
                new StringNumberConverter(0));

        // If any field has a change, the valid state should be recalculated.
        m_validBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                // Starts true and ANDs in each condition; it is recomputed whenever either timeout
                // text changes, e.g. connect "1500" with additional "" gives false.
                boolean l_valid = true;

                l_valid &= tfConnectTimeout.getText() != null;
                l_valid &= !tfConnectTimeout.getText().equals("");

                l_valid &= tfAdditionalTimeout.getText() != null;
                l_valid &= !tfAdditionalTimeout.getText().equals("");

                return l_valid;
            }
        }, tfConnectTimeout.textProperty(), tfAdditionalTimeout.textProperty());
    }
}
