/*
 * Starts the JavaFX toolkit once for the class, then commits a value to a ComboCell without
 * opening an editor first, and checks that the item and the shown text both carry that value.
 */
package de.galrivio.davinci.ui.logconfig.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javafx.application.Platform;
import javafx.collections.FXCollections;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level cell of the log configuration after a value has been chosen. */
public class ComboCellTest {

    @BeforeClass
    public static void startToolkit() {
        try {
            // Platform.startup may run only once per JVM; a second call throws
            // IllegalStateException, which is ignored here.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void committedValueLeavesTheCellFilled() {
        ComboCell<Object, String> l_cell = new ComboCell<>(FXCollections.observableArrayList("INFO", "DEBUG"), "INFO");
        l_cell.commitEdit("DEBUG");
        assertFalse(l_cell.isEmpty());
        assertEquals("DEBUG", l_cell.getItem());
        assertEquals("DEBUG", l_cell.getText());
    }
}
