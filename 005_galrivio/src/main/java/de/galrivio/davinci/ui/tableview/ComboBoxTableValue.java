/*
 * Holds one cell's string value and read-only flag as JavaFX properties so ComboBoxTableCell can
 * listen to them, plus the candidate list and editable flag that decide which editor that cell
 * builds.
 */
package de.galrivio.davinci.ui.tableview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ComboBoxTableValue {

    /**
     * Empty means ComboBoxTableCell edits with a text field instead of a combo box.
     */
    private List<String> _candidateValues = new ArrayList<>();
    private BooleanProperty _readOnly = new SimpleBooleanProperty();
    private StringProperty _content = new SimpleStringProperty();
    /**
     * Plain field, not observed; the cell reads it anew at each startEdit.
     */
    private boolean _isEditableCombo = false;

    public ComboBoxTableValue(String val){
        _content.set(val);
    }

    public ComboBoxTableValue(String val, boolean readOnly) {
        _content.set(val);
        _readOnly.set(readOnly);
    }

    public List<String> getCandidateValues() {
        return _candidateValues;
    }

    /**
     * Appends in argument order and keeps duplicates.
     */
    public void addCandidateValues(String... vals) {
        _candidateValues.addAll(Arrays.asList(vals));
    }

    public String getValue() {
        return _content.get();
    }

    public StringProperty getValueProperty() {
        return _content;
    }

    public void setValue(String val) {
        _content.set(val);
    }

    public boolean isReadOnly() {
        return _readOnly.get();
    }

    public BooleanProperty getReadOnlyProperty() {
        return _readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this._readOnly.set(readOnly);
    }

    public boolean isEditableCombo() {
        return _isEditableCombo;
    }

    public void setEditableCombo(boolean editable) {
        _isEditableCombo = editable;
    }

    /**
     * Returns the value, which may be null.
     */
    @Override
    public String toString() {
        return _content.get();
    }

}
