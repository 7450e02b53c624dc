/*
 * Opens each kit's dialog types and checks that their views were loaded: the OK button and title
 * bar of a Dialog, the first page, title and button texts of a Wizard, the details area of an
 * error MessageBox, and the content of a dialog that DialogBuilder builds from an FXML file. The
 * JavaFX toolkit is started once before any checks. All controls are then created inside one
 * FXUtil.callLaterAndWait call, because JavaFX stages must be built on the application thread.
 */
package de.galrivio.sopas.fxdialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.davinci.ui.dialog.DialogBuilder;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.Test;

/**
 * API-04: the dialogs of the plug-in kits open with their views: 019's dialog and wizard (its own Dialog.fxml and
 * Wizard.fxml, which holds the wizard's button texts) and message box, 005's dialog in its decorator. Needs a display
 * (xvfb-run).
 */
public class KitDialogsTest {

    /**
     * A minimal wizard page whose content property already holds a Label reading "page", so the
     * wizard's center can be checked without further setup.
     */
    private static class Page extends WizardPage {
        private final ObjectProperty<Node> m_content = new SimpleObjectProperty<>(new Label("page"));
        Page() { super("first page"); }
        public ObjectProperty<Node> contentProperty() { return m_content; }
    }

    private static class TextDialog extends Dialog {
        /**
         * Passes a null owner window. The title bar shows the last string, as the assertion on
         * titleBarText below expects.
         */
        TextDialog() { super((Window) null, true, false, "kit", "kit dialog"); }
        protected Node createContent() { return new Label("content"); }
        protected boolean applyChanges() { return true; }
    }

    @Test
    public void kitDialogsOpenWithTheirViews() throws Exception {
        // Platform.startup runs its runnable on the FX thread once the toolkit is up. Awaiting the
        // latch makes sure the thread is running before callLaterAndWait hands work to it.
        CountDownLatch l_started = new CountDownLatch(1);
        Platform.startup(l_started::countDown);
        l_started.await();
        // The single-Label FXML is written to a temporary file so that DialogBuilder can load it
        // by its file URI.
        File l_fxml = File.createTempFile("kit", ".fxml");
        Files.write(l_fxml.toPath(), "<?import javafx.scene.control.Label?><Label text=\"davinci\"/>".getBytes("UTF-8"));
        FXUtil.callLaterAndWait(() -> {
            TextDialog l_dialog = new TextDialog();
            assertEquals("OK", l_dialog.getOKButton().getText());
            assertEquals("kit dialog", l_dialog.titleBarText.getText());

            // The anonymous content adds its only page in init, so the wizard opens on that page:
            // its content sits in contentPane's center and its title in titleLabel.
            Wizard l_wizard = new Wizard(new SimpleWizardContent() {
                protected void init() { addPage(new Page()); }
            }, null, "wizard", 300, 200);
            assertEquals("page", ((Label) l_wizard.contentPane.getCenter()).getText());
            assertEquals("first page", l_wizard.titleLabel.getText());
            // Joining the four button texts with spaces checks all of them in one assertion.
            assertEquals("Back Next Finish Cancel", String.join(" ", l_wizard.backButton.getText(), l_wizard.nextButton.getText(),
                    l_wizard.finishButton.getText(), l_wizard.cancelButton.getText()));

            // The exception passed as details ends up in detailsTextArea. Only its message "cause"
            // is checked, not the layout of the trace.
            MessageBox l_error = MessageBox.ErrorBuilder.create().title("failed").message("message").details(new Exception("cause")).build();
            assertTrue(l_error.detailsTextArea.getText().contains("cause"));

            // The built dialog is not kept. Its stage is found below among all open windows by the
            // node id that the decorator gives its content pane.
            DialogBuilder.fromFXML(l_fxml.toURI().toString()).setTitle("davinci dialog").build();
            Stage l_decorated = (Stage) Window.getWindows().stream().filter(w -> w.getScene().getRoot().lookup("#sick-stage-content") != null)
                    .findFirst().get();
            BorderPane l_content = (BorderPane) l_decorated.getScene().getRoot().lookup("#sick-stage-content");
            assertEquals("davinci", ((Label) l_content.getCenter()).getText());
            // Closing the decorated stage leaves no window open after the test. The lambda returns
            // null because callLaterAndWait takes a block that yields a value.
            l_decorated.close();
            return null;
        });
    }
}
