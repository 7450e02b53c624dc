/*
 * Builds the port dialog, drives its controls by id as a user would, and checks what applyChanges
 * puts into the port list. startToolkit starts JavaFX once for the class. callLaterAndWait runs
 * the dialog code on the FX thread and blocks until it returns, so the list can then be checked
 * from the test thread.
 */
package de.galrivio.sopas.et.scanwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.etlogic.scanwizard.TcpPort;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scan wizard's dialog for a CoLa TCP port. Needs a display (xvfb-run). */
public class PortEditDialogTest {

    @BeforeClass
    public static void startToolkit() {
        // Platform.startup may be called only once per JVM and throws IllegalStateException after
        // that, hence the catch.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void aSinglePortIsSavedWhateverTheRangeFieldsHold() throws Exception {
        ObservableList<TcpPort> l_ports = FXCollections.observableArrayList();
        FXUtil.callLaterAndWait(() -> {
            PortEditDialog l_dialog = new PortEditDialog(null, "Add port", l_ports, new SimpleBooleanProperty(true),
                    FXCollections.observableArrayList(), new SimpleBooleanProperty(false), new TcpPort());
            // createContent returns a scroll pane; the controls are looked up by id inside its
            // content node.
            Parent l_content = (Parent) ((ScrollPane) l_dialog.createContent()).getContent();
            l_dialog.loadData();
            // the user starts a range, clears its first port, and then goes back to a single port
            ((RadioButton) l_content.lookup("#radioPortRange")).setSelected(true);
            ((TextField) l_content.lookup("#txtFieldPortRangeStart")).setText("");
            ((RadioButton) l_content.lookup("#radioSinglePort")).setSelected(true);
            ((TextField) l_content.lookup("#txtFieldPort")).setText("2112");
            // The emptied range start must not count against validity once the single port is
            // selected.
            assertTrue(l_dialog.isValid());
            assertTrue(l_dialog.applyChanges());
            return null;
        });
        // Exactly one entry with port 2112: the dialog saved the single port and ignored the range
        // fields.
        assertEquals(1, l_ports.size());
        assertEquals(2112, l_ports.get(0).portProperty().get());
    }
}
