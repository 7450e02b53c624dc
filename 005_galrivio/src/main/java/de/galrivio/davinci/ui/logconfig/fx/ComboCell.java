package de.galrivio.davinci.ui.logconfig.fx;

import de.galrivio.davinci.com.logconfig.LogHandler;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

/**
 * <p>This is a custom {@link TableCell} with additional implementations
 * for an {@link ComboBox}.</p>
 * 
 * @param <S> The type of the elements contained within the {@link TableCell} used for rendering.
 * @param <T> The type of the elements contained within the {@link TableCell} used for rendering.
 * 
 * @see TableCell 
 * @see ComboBox
 *
 */
public class ComboCell<S, T> extends TableCell<LogHandler, T> {

	private ComboBox<T> _comboBox;
	/**
	 * This is the graphic shown before editing. Commit and cancel both restore it.
	 */
	private Node _graphicEditingBackup;
	/**
	 * This is the value at the start of the edit. Escape restores its text.
	 */
	private T _backup;
	private ObservableList<T> _values;
	private T _defaultValue;
	/**
	 * This is true only while the Escape handler calls cancelEdit. Cancel requests from the table
	 * itself are ignored, so the ComboBox stays open.
	 */
	private boolean cancel = false;

	/**
	 * <p>This method creates a new {@link ComboCell} </p>
	 * 
	 * @param vals List of the values which can be set in the ComboBox
	 * @param defaultVal Default value for this ComboBox-cell
	 */
	public ComboCell(final ObservableList<T> vals, final T defaultVal) {
		_defaultValue = defaultVal;
		_values = vals;
	}
	
	/**
	 * <p>This method creates the ComboBox, which is needed to offer values to choose from.</p>
	 * <p>a example of it's use is the selection of the log level of an handler</p>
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
		_comboBox = new ComboBox <T>(_values);
		_comboBox.setValue((getItem() == null ? _defaultValue : getItem()));
		_backup = _comboBox.getValue();
		// Min and max width are both set, which fixes the box to the cell width at edit start.
		_comboBox.setMaxWidth(getWidth());
		_comboBox.setMinWidth(getWidth());
		_comboBox.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.booleanValue()) {
                // The selected row is read before commitEdit and selected again afterwards, so
                // losing focus does not leave a different row selected.
                final TableView.TableViewSelectionModel<LogHandler> selectionModel = this.getTableView().getSelectionModel();
	            final LogHandler newCell = selectionModel.getSelectedItem();
	            setText(_comboBox.getValue().toString()); 
	            commitEdit(_comboBox.getValue()); 
	            selectionModel.select(newCell);
		    }
		});
		
		// Every choice commits immediately. There is no separate confirm step.
		_comboBox.valueProperty().addListener((observable, oldVal, newVal) -> {
			setText(newVal.toString());
			commitEdit(newVal);
		});
		
		// Consuming the event keeps the context-menu request from ending the edit.
		this.setOnContextMenuRequested(event -> {
			//needed to prevent automatic removing of the ComboBox
			event.consume();
		});
		
        // this listener is needed to prevent the combobox from committing an empty value after pressing the escape key
        // used for restoring the inplace editing
        _comboBox.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if (t.getCode() == KeyCode.ESCAPE) {
                    // The flag is set only for this one call, so cancelEdit acts only on Escape.
                    cancel = true;
                    ComboCell.this.cancelEdit(); 
                    cancel = false;
                    t.consume(); 
                }
            }
        });
	}
	
    /**
     * <p>This method updates the display of the {@link ComboCell}</p>
     * 
     * @see TableCell#cancelEdit()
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
     * @see TableCell#commitEdit(Object)  
     */
    @Override
    public void commitEdit(T item) {
        super.commitEdit(item); 
        setText(item.toString());
        // super.commitEdit has already ended editing, so updateItem takes its non-editing branch
        // and shows the item as text.
        updateItem(item, item == null);
        setGraphic(_graphicEditingBackup);
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if (!isEditing()||_comboBox==null) {
            setText((getItem() == null ? "" : getItem().toString()));
            // A newly built cell has no graphic, so this clears the graphic.
            setGraphic(new TableCell<T, T>().getGraphic());
        } else {
            _comboBox.setValue((getItem() == null ? _defaultValue : getItem()));
            setGraphic(_comboBox);
        }
    }
}
