/*
 * Provides an editable combo box of device user levels, with entries and text rendered by a
 * DAUserLevelConverter. The cells and the focus-loss handling both use that converter, so
 * setDevice or setUlConverter must supply it first. setDevice fills the list from the device's
 * supported levels and selects the first one. Leaving the editor turns the typed text into a
 * selection, and a read-only valid property reports whether the editor holds any text.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;

/**
 * Combo box for the selectable user levels of a device.
 */
public class UserLevelComboBox extends ComboBox<DAUserLevel> {

    /**
     * True while the editor text is non-empty, whether or not that text names a known level.
     */
    private final ReadOnlyBooleanWrapper m_validPropery = new ReadOnlyBooleanWrapper(false);

    private IETDevice m_device;

    private DAUserLevelConverter m_ulConverter;

    /**
     * Creates the User level combo box component
     */
    public UserLevelComboBox() {

        setEditable(true);

        // Cells show the converter's display string, and empty cells get null text.
        setCellFactory(new Callback<ListView<DAUserLevel>, ListCell<DAUserLevel>>() {

            @Override
            public ListCell<DAUserLevel> call(ListView<DAUserLevel> param) {
                ListCell<DAUserLevel> l_cell = new ListCell<DAUserLevel>() {

                    {
                        super.setPrefWidth(100);
                    }

                    @Override
                    public void updateItem(DAUserLevel item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            setText(m_ulConverter.toString(item));
                        } else {
                            setText(null);
                        }
                    }
                };
                return l_cell;
            }
        });

        focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // Deferred so that the select-all runs after the focus change has been
                    // handled.
                    Platform.runLater(() -> getEditor().selectAll());
                } else {
                    String l_text = getEditor().getText();
                    if (l_text != null) {
                        // A parsed level becomes the selection. Text that names no level is kept
                        // but leaves nothing selected.
                        DAUserLevel l_selectedItem = m_ulConverter.fromString(l_text);
                        if (l_selectedItem != null) {
                            getSelectionModel().select(l_selectedItem);
                            if (l_selectedItem.compareTo(DAUserLevel.SICKSERVICE) < 0) {
                                // Usual case - one level is selected:
                                // Convert user level to its display string
                                //
                                Platform.runLater(() -> getEditor().setText(m_ulConverter.toString(l_selectedItem)));
                            } else {
                                // Restricted case - SickService level or above has been selected.
                                // Just take the input text itself and don't substitute with localized levels.
                                //
                                Platform.runLater(() -> getEditor().setText(l_text));
                            }
                        } else {
                            // input text shall be allowed but not selected
                            getSelectionModel().clearSelection();
                            Platform.runLater(() -> getEditor().setText(l_text));
                        }
                    }
                }
            }
        });

        // Arrow keys step through the list and clamp at both ends. With nothing selected (index
        // -1), both DOWN and UP select index 0, and DOWN on the last of 3 items stays at index 2.
        getEditor().setOnKeyPressed(v -> {

            SingleSelectionModel<DAUserLevel> l_model = getSelectionModel();

            if (v.getCode() == KeyCode.DOWN) {
                l_model.select(Math.min(getItems().size() - 1, l_model.getSelectedIndex() + 1));
            } else if (v.getCode() == KeyCode.UP) {
                l_model.select(Math.max(0, l_model.getSelectedIndex() - 1));
            }
        });

        m_validPropery.bind(Bindings.createBooleanBinding(() -> {
            String l_text = getEditor().getText();
            if (l_text != null && !l_text.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }, getEditor().textProperty()));

    }

    /**
     * Supplies the converter without attaching a device; it serves both as the combo's converter
     * and as the one used by cells and focus handling.
     */
    public void setUlConverter(DAUserLevelConverter ulConverter) {
        setConverter(ulConverter);
        m_ulConverter = ulConverter;
    }

    /**
     * Attach device to this combo box.
     * 
     * Supported user levels with values 2 to 4 will be added to the combo boxes list;
     * when the device is offline, only those up to its highest offline level.
     * 
     * @param device Device
     */
    public void setDevice(IETDevice device) {

        m_device = device;

        m_ulConverter = new DAUserLevelConverter(m_device);
        setConverter(m_ulConverter);

        // Example: an offline device whose highest offline level has value 3 keeps only levels 2
        // and 3.
        List<DAUserLevel> l_supportedUserLevels = m_device.getCoreDevice().getAuthenticator().getSupportedUserLevels();
        List<DAUserLevel> l_levels = new ArrayList<>();

        for (DAUserLevel l_ul : l_supportedUserLevels) {
            if (m_device.getCoreDevice().isOnline()) {
                if (l_ul.intValue() >= 2 && l_ul.intValue() <= 4) {
                    l_levels.add(l_ul);
                }
            } else {
                if (l_ul.intValue() >= 2 && l_ul.intValue() <= 4
                    && l_ul.intValue() <= m_device.getCoreDevice().getAuthenticator().getHighestOfflineLevel().intValue()) {
                    l_levels.add(l_ul);
                }
            }
        }

        // Levels are appended to the existing items, not replacing them.
        getItems().addAll(l_levels);

        // Nothing is selected when no level qualifies, so getUserLevel then returns null.
        if (l_levels.size() > 0) {
            getSelectionModel().select(l_levels.get(0));
        }

    }

    /**
     * Null when no level is selected, such as after text that names no level.
     */
    public DAUserLevel getUserLevel() {
        return getSelectionModel().getSelectedItem();
    }

    public ReadOnlyBooleanProperty validProperty() {
        return m_validPropery.getReadOnlyProperty();
    }

    public boolean isValid() {
        return m_validPropery.get();
    }
}
