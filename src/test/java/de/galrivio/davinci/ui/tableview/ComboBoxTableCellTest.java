/*
 * Drives the combo box table cell through its edit lifecycle inside a real editable one-column
 * table. The cell is attached by hand rather than made by a cell factory, so each test can point
 * it at a row index directly. The tests check that editing an empty row is refused. They also
 * check that a cell reused for a row without candidate values commits the typed text to that row
 * only.
 */
package de.galrivio.davinci.ui.tableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cell of an editable table column whose values are edited as text or picked from a list. */
public class ComboBoxTableCellTest {

    /**
     * JavaFX controls need a running toolkit, but Platform.startup throws IllegalStateException
     * when called a second time in the JVM, so that case is ignored.
     */
    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    private static ComboBoxTableCell<ComboBoxTableValue> cellOf(ComboBoxTableValue... rows) {
        TableView<ComboBoxTableValue> l_table = new TableView<>(FXCollections.observableArrayList(rows));
        l_table.setEditable(true);
        TableColumn<ComboBoxTableValue, ComboBoxTableValue> l_column = new TableColumn<>();
        // The cell value is the row object itself, so the cell's item is the ComboBoxTableValue
        // and commitEdit hands that object back.
        l_column.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue()));
        l_table.getColumns().add(l_column);
        ComboBoxTableCell<ComboBoxTableValue> l_cell = new ComboBoxTableCell<>();
        l_cell.updateTableView(l_table);
        l_cell.updateTableColumn(l_column);
        return l_cell;
    }

    @Test // a double-click on an empty row below the data
    public void editOnAnEmptyRowDoesNotStart() {
        ComboBoxTableCell<ComboBoxTableValue> l_cell = cellOf(new ComboBoxTableValue("a"));
        // Index 3 lies past the single data row, so the cell shows an empty row.
        l_cell.updateIndex(3);
        l_cell.startEdit();
        assertFalse(l_cell.isEditing());
        // A null graphic means no editor control was built either.
        assertNull(l_cell.getGraphic());
    }

    @Test // the same cell first shows a row with a value list, then one without
    public void textEditAfterAListEditKeepsTheTypedText() {
        ComboBoxTableValue l_choice = new ComboBoxTableValue("a");
        // With candidate values this row is edited through a list; the second row has none.
        l_choice.addCandidateValues("a", "b");
        ComboBoxTableValue l_free = new ComboBoxTableValue("x");
        ComboBoxTableCell<ComboBoxTableValue> l_cell = cellOf(l_choice, l_free);
        l_cell.updateIndex(0);
        l_cell.getTableView().edit(0, l_cell.getTableColumn());
        // Cancelling leaves row 0 unchanged before the same cell is moved to row 1.
        l_cell.cancelEdit();
        l_cell.updateIndex(1);
        l_cell.getTableView().edit(1, l_cell.getTableColumn());
        ((TextField) l_cell.getGraphic()).setText("typed");
        l_cell.commitEdit(l_cell.getItem());
        assertEquals("typed", l_free.getValue());
        // The row edited first keeps its value, so the commit must not reach the row the cell
        // showed before.
        assertEquals("a", l_choice.getValue());
    }
}
