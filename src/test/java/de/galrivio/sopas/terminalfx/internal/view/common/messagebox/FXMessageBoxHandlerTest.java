/*
 * Opens a decision box through FXMessageBoxHandler over a shown owner stage and closes it without
 * choosing. The escape option must come back. handleAndWait blocks, so it runs on a pool thread
 * while the test thread polls for the dialog. The test then sends a close request on the FX
 * thread. The owner is closed in finally.
 */
package de.galrivio.sopas.terminalfx.internal.view.common.messagebox;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The decision box of the terminal's message box handler. */
public class FXMessageBoxHandlerTest {

    /**
     * The two answers the decision box offers.
     */
    private enum Choice { KEEP, DISCARD }

    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void closingTheDecisionBoxGivesTheEscapeOption() throws Exception {
        final Stage[] l_owner = new Stage[1];
        // Creates and shows the stage on the FX thread. The call blocks until the owner window
        // exists.
        FXUtil.runLaterAndWait(() -> {
            l_owner[0] = new Stage();
            l_owner[0].show();
        });
        URL l_image = getClass().getResource(
            "/de/galrivio/sopas/terminalfx/internal/view/sourcepanel/commands/garbage_16x16.png");
        // KEEP is set as the escape option, which is the value a close without a choice must give.
        DecisionBoxContent<Choice> l_content = DecisionBoxContent.Builder.<Choice>create()
            .dialogTitle("Close").title("Unsaved data").message("Keep the data?")
            .option(new DecisionBoxContent.Option<>(Choice.KEEP, l_image, "Keep", ""))
            .option(new DecisionBoxContent.Option<>(Choice.DISCARD, l_image, "Discard", ""))
            .escapeOption(Choice.KEEP).build();
        FXMessageBoxHandler l_handler = new FXMessageBoxHandler(l_owner[0]);

        // supplyAsync runs on the common pool, so the test thread stays free to find and close the
        // dialog.
        CompletableFuture<Choice> l_result = CompletableFuture.supplyAsync(() -> l_handler.handleAndWait(l_content));
        // the user closes the dialog window without clicking an option
        Window l_dialog = null;
        // Waits up to 100 times 50 ms for a showing Dialog window. The window list is read on the
        // FX thread.
        for (int i = 0; i < 100 && l_dialog == null; i++) {
            Thread.sleep(50);
            l_dialog = FXUtil.callLaterAndWait(() -> Window.getWindows().stream()
                .filter(w -> w instanceof Dialog && w.isShowing()).findFirst().orElse(null));
        }
        final Window l_shown = l_dialog;
        // The close request is what a click on the window's close button sends.
        FXUtil.runLaterAndWait(() -> l_shown.fireEvent(new WindowEvent(l_shown, WindowEvent.WINDOW_CLOSE_REQUEST)));

        try {
            // Waits at most 10 s for the handler's answer before closing the owner.
            assertEquals(Choice.KEEP, l_result.get(10, TimeUnit.SECONDS));
        } finally {
            FXUtil.runLaterAndWait(l_owner[0]::close);
        }
    }
}
