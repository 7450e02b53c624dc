package de.galrivio.davinci.ui.logconfig.fx;

import de.galrivio.davinci.com.logconfig.LogLevel;
import de.galrivio.davinci.com.logconfig.Logger;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

/**
 * <p>This is a custom {@link TreeTableCell} with additional implementations
 * for an {@link ComboBox}.</p>
 * 
 * @param <S> The type of the elements contained within the {@link TreeTableCell} used for rendering.
 * @param <T> The type of the elements contained within the {@link TreeTableCell} used for rendering.
 * 
 * @see TreeTableCell
 * @see ComboBox
 *
 */
public class ComboTreeCell<S, T> extends TreeTableCell<Logger, LogLevel> {

	/**
	 * This graphic is restored on commit and cancel.
	 */
	private ComboBox<LogLevel> _comboBox;
	private Node _graphicEditingBackup;
	/**
	 * This is the level when editing started. Escape shows it again.
	 */
	private LogLevel _backup;
	private ObservableList<LogLevel> _values;
	/**
	 * This is true only during the Escape handler's cancelEdit call. Other cancel requests leave
	 * the ComboBox open.
	 */
	private boolean cancel = false;

	/**
	 * <p>This method creates a new {@link ComboTreeCell} </p>
	 * <p>If the cell has no item, {@link LogLevel#ALL} is used as default value.</p>
	 * 
	 * @param vals List of the values which can be set in the ComboBox
	 */
	public ComboTreeCell(final ObservableList<LogLevel> vals) {
		_values = vals;
	}
	
	/**
	 * <p>This method creates the ComboBox, which is needed to offer values to choose from.</p>
	 * <p>an example of it's use is the selection of the log level of an handler</p>
	 * 
	 * @see #createComboBox()
	 */
    @Override
    public void startEdit() {
        super.startEdit();
        // A new ComboBox with new listeners is built on every edit start.
        createComboBox();
        setText(null);
        _graphicEditingBackup = getGraphic();
        setGraphic(new HBox(_comboBox));
        _comboBox.requestFocus();
    }
    
	
	private void createComboBox() {
		_comboBox = new ComboBox <LogLevel>(_values);
		// A row without a level starts at LogLevel.ALL.
		_comboBox.setValue((getItem() == null ? LogLevel.ALL : getItem()));
		_backup = _comboBox.getValue();
		// Both widths are set, which pins the box to the cell width at edit start.
		_comboBox.setMaxWidth(getWidth());
		_comboBox.setMinWidth(getWidth());
		_comboBox.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.booleanValue()) {
            	// The selected TreeItem is taken before commitEdit and reselected after it, so
            	// losing focus keeps the same row selected.
            	TreeTableView.TreeTableViewSelectionModel<Logger> selectionModel= this.getTreeTableView().getSelectionModel();
            	TreeItem<Logger> newCell = selectionModel.getSelectedItem();
	            setText(_comboBox.getValue().toString()); 
	            commitEdit(_comboBox.getValue()); 
	            selectionModel.select(newCell);
		    }
		});
		
		// Each newly chosen level commits at once.
		_comboBox.valueProperty().addListener((observable, oldVal, newVal) -> {
			setText(newVal.toString());
			commitEdit(newVal);
		});
		
        // this listener is needed to prevent the combobox from committing an empty value after pressing the escape key
        // used for restoring the inplace editing
        _comboBox.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if (t.getCode() == KeyCode.ESCAPE) {
                    // The flag is raised only around this call, so cancelEdit takes effect only
                    // for Escape.
                    cancel = true;
                    ComboTreeCell.this.cancelEdit(); 
                    cancel = false;
                    t.consume(); 
                }
            }
        });
	}

    /**
     * <p>This method updates the display of the {@link ComboTreeCell}</p>
     * 
     * @see TreeTableCell#cancelEdit()
     */
    @Override
    public void cancelEdit() {
        if(cancel) {
            super.cancelEdit();
            setText(_backup.toString());
            setGraphic(_graphicEditingBackup);	
        }
    }

    /**
     * <p>This method removes the {@link ComboBox} and restores the default 
     * graphic of the Cell before editing canceled.</p>
     * 
     * @see #startEdit()
     * @see #cancelEdit()
     * @see TreeTableCell#commitEdit(Object)  
     */
    @Override
    public void commitEdit(LogLevel item) {
        super.commitEdit(item); 
        setText(item.toString());
        // Editing has ended at this point, so updateItem shows the level as plain text.
        updateItem(item, item == null);
        setGraphic(_graphicEditingBackup);
    }

    @Override
    public void updateItem(LogLevel item, boolean empty) {
        super.updateItem(item, empty);
        // The level is shown as text while not editing, or before any ComboBox has been built.
        if (!isEditing()||_comboBox==null) {
            setText((getItem() == null ? "" : getItem().toString()));
            // A fresh cell has no graphic, so this clears the graphic.
            setGraphic(new TreeTableCell<Logger, LogLevel>().getGraphic());
        } else {
            // During editing, an item update moves the ComboBox to the new level, or to ALL when
            // the item is empty.
            _comboBox.setValue((getItem() == null ? LogLevel.ALL : getItem()));
            setGraphic(_comboBox);
        }
    }
}
