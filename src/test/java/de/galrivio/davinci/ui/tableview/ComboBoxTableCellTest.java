package de.galrivio.davinci.ui.tableview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cell of an editable table column whose values are edited as text or picked from a list. */
public class ComboBoxTableCellTest {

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
        l_table.getColumns().add(l_column);
        ComboBoxTableCell<ComboBoxTableValue> l_cell = new ComboBoxTableCell<>();
        l_cell.updateTableView(l_table);
        l_cell.updateTableColumn(l_column);
        return l_cell;
    }

    @Test // a double-click on an empty row below the data
    public void editOnAnEmptyRowDoesNotStart() {
        ComboBoxTableCell<ComboBoxTableValue> l_cell = cellOf(new ComboBoxTableValue("a"));
        l_cell.updateIndex(3);
        l_cell.startEdit();
        assertFalse(l_cell.isEditing());
        assertNull(l_cell.getGraphic());
    }
}
