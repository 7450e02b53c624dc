/*
 * Edits a ComboBoxTableValue in a table: a text field when the value has no candidate values,
 * otherwise a combo box that lists them. startEdit shows the editor as the graphic, beside any
 * earlier graphic in an HBox, and keeps that graphic in _graphicEditingBackup until commitEdit or
 * cancelEdit restores it. Enter, Tab, loss of focus and a change of the combo's selected index
 * commit, while Escape cancels. commitEdit writes the edited text into the item itself, and the
 * value listener added in updateItem then redraws the cell text.
 */
package de.galrivio.davinci.ui.tableview;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

public class ComboBoxTableCell<S> extends TableCell<S, ComboBoxTableValue> {

    private TextField _textEditField;
    private ComboBox<String> _choiceCombo;
    /**
     * Graphic the cell showed before editing; commitEdit and cancelEdit put it back and then clear
     * this field.
     */
    private Node _graphicEditingBackup;
    /**
     * Set by Escape and cleared at each startEdit; the focus listeners read it so a focus loss
     * after Escape does not commit.
     */
    private Boolean _canceled = false;

    /**
     * Turns true on the first non-empty updateItem and never back, so the listeners go only on the
     * first item this cell shows.
     */
    private boolean _initiated = false;

    @Override 
    public void startEdit() {
        super.startEdit();
        // An empty cell, such as a row below the data, starts no edit and has no item to edit.
        if (!isEditing()) {
            return;
        }

        _canceled = false;

        // The candidate list chooses the editor: an empty list gives a text field, a list such as
        // A, B gives a combo box with those two entries.
        if(getItem().getCandidateValues().isEmpty()) {
            // A combo box left from an earlier edit of this cell must not be read for this one.
            _choiceCombo = null;
            _textEditField = new TextField(getItem().getValue());
            // Escape sets _canceled before cancelEdit so the focus listener below skips its commit
            // when the field loses focus.
            _textEditField.setOnKeyPressed((final KeyEvent keyEvent) -> {
                if (keyEvent.getCode() == KeyCode.ENTER || keyEvent.getCode() == KeyCode.TAB) {
                    commitEdit(getItem());
                } else if (keyEvent.getCode() == KeyCode.ESCAPE) {
                    _canceled = true;
                    cancelEdit();
                }
            });
            _textEditField.focusedProperty().addListener((ObservableValue<? extends Boolean> obs, Boolean wasFocused, Boolean isNowFocused) -> {
               if(!isNowFocused && !_canceled) {
                   commitEdit(getItem());
               }
            });
            setText(null);
            _graphicEditingBackup = getGraphic();
            if(_graphicEditingBackup != null) {
                setGraphic(new HBox(_graphicEditingBackup, _textEditField));
            } else {
                setGraphic(_textEditField);
            }
            // Focus plus a full selection let typing replace the old value; the value may be null,
            // hence the null check.
            _textEditField.requestFocus();
            _textEditField.positionCaret(0);
            if(_textEditField.getText() != null) {
                _textEditField.selectRange(0, _textEditField.getText().length());
            }

        } else {
            _choiceCombo = new ComboBox<>();
            _choiceCombo.setEditable(getItem().isEditableCombo());

            _choiceCombo.getEditor().setText(getItem().getValue());
            _choiceCombo.getItems().addAll(getItem().getCandidateValues());

            _choiceCombo.setOnKeyPressed((final KeyEvent event) -> {
                if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.TAB) {
                    commitEdit(getItem());
                } else if (event.getCode() == KeyCode.ESCAPE) {
                    _canceled = true;
                    cancelEdit();
                }
            });

            // Down in the typed text opens the list and moves focus to the combo box.
            _choiceCombo.getEditor().setOnKeyPressed((final KeyEvent keyEvent) -> {
               if(keyEvent.getCode() == KeyCode.DOWN) {
                   _choiceCombo.show();
                   _choiceCombo.requestFocus();
               }
            });
            _choiceCombo.setValue(getItem().getValue());
            _choiceCombo.getEditor().setText(getItem().getValue());
            // Added after setValue above, so selecting the current value does not commit;
            // afterwards each pick, by mouse or arrow key, commits at once.
            _choiceCombo.getSelectionModel().selectedIndexProperty().addListener((Observable obs) -> {
                commitEdit(getItem());
            });

            _choiceCombo.focusedProperty().addListener((ObservableValue<? extends Boolean> obs, Boolean wasFocused, Boolean isNowFocused) -> {
                if(!isNowFocused && !_canceled) {
                    // Only editable combos commit on focus loss, first taking the typed text as
                    // the value; a fixed combo commits through its selection listener.
                    if(getItem().isEditableCombo()) {
                        _choiceCombo.setValue(_choiceCombo.getEditor().getText());
                        commitEdit(getItem());
                    }
                }
            });

            setText(null);
            _graphicEditingBackup = getGraphic();
            if(_graphicEditingBackup != null) {
                setGraphic(new HBox(_graphicEditingBackup, _choiceCombo));
            } else {
                setGraphic(_choiceCombo);
            }
            _choiceCombo.requestFocus();

        }
    }

    @Override 
    public void cancelEdit() {
        super.cancelEdit();
        // _choiceCombo is null while the current edit uses the text field.
        if(_choiceCombo == null) {
            if (getItem() == null) {
                setText(null);
            } else {
                setText(getItem().toString());
            }
        } else {
            // With no selected entry the text is left as startEdit set it.
            if (_choiceCombo.getSelectionModel().getSelectedItem() != null) {
                setText(_choiceCombo.getSelectionModel().getSelectedItem().toString());
            }
        }
        setGraphic(_graphicEditingBackup);
        _graphicEditingBackup = null;
    }

    @Override 
    public void commitEdit(ComboBoxTableValue item) {
        // The table's edit-commit event fires here, before setValue below, so its handlers still
        // read the item's old value.
        super.commitEdit(item);

        // Stays empty when nothing was typed or chosen; a text field holding abc writes abc, a
        // combo with entry B chosen writes B.
        String newVal = "";

        if(_choiceCombo == null) {
            if(_textEditField.getText() != null) {
                newVal = _textEditField.getText();
            }
        } else {
            if(_choiceCombo.getSelectionModel().getSelectedItem() != null || _choiceCombo.getEditor().getText().length() > 0) {
                newVal = _choiceCombo.getSelectionModel().getSelectedItem();
            }
        }
        setGraphic(_graphicEditingBackup); 
        _graphicEditingBackup = null;

        // This fires the value listener from updateItem, which then calls updateItem with the same
        // item.
        item.setValue(newVal);

        setText(newVal);
    }

    @Override 
    public void updateItem(ComboBoxTableValue item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null && empty == false) {
            setText(item.getValue());
            setDisable(item.isReadOnly());

            // Listeners are registered only once per cell
            if(!_initiated) {
                _initiated = true;

                // Changes to the value or the read-only flag rerun updateItem with the cell's
                // current item, so text and disabled state follow the model.
                item.getValueProperty().addListener((obs, oldValue, newValue) -> {
                    updateItem(getItem(), false);
                });

                item.getReadOnlyProperty().addListener((ChangeListener<Object>) (obs, oldValue, newValue) -> {
                    updateItem(getItem(), false);
                });
            }
        } else {
            setText(null);
        }
    }
}
