/*
 * Reports the outcome of a rearrange to the user. A successful result needs no action. A failure
 * that was not a cancellation opens a modal error dialog owned by the given node, with localized
 * titles and message and the exception as details. handleException runs the dialog code on the
 * JavaFX application thread: directly when already there, otherwise queued through
 * Platform.runLater.
 */
package de.galrivio.sopas.etlogic.tasks.rearranger;

import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.application.Platform;
import javafx.scene.Node;

/**
 * The result handler of the rearrange operation.
 *
 */
public class RearrangeResultHandler extends FXMessageBoxHandler implements IResultHandler<Void> {
    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(RearrangeResultHandler.class);

    private final Node m_owner;

    public RearrangeResultHandler(Node owner) {
        super(owner);
        m_owner = owner;
    }

    /**
     * Success is silent. The method is final, so subclasses cannot add behaviour here.
     */
    @Override
    public final void handleResult(Void result) {
    }

    @Override
    public final void handleException(final Exception exception, final boolean isCancelled) {
        if (Platform.isFxApplicationThread()) {
            doHandleException(exception, isCancelled);
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    doHandleException(exception, isCancelled);
                }
            });
        }
    }

    protected void doHandleException(Exception exception, boolean isCancelled) {
        // A cancelled task shows no dialog.
        if (isCancelled) {
            return;
        }
        final String DIALOG_TITLE = RESOURCES.getString("rearrange.exception.dialogtitle");
        final String TITLE        = RESOURCES.getString("rearrange.exception.title");
        final String MESSAGE      = RESOURCES.getString("rearrange.exception.message");

        // The message text is fixed, and the specific exception appears only in the dialog's
        // details section.
        MessageBox.ErrorBuilder.create() //
        .owner(m_owner) //
        .dialogTitle(DIALOG_TITLE) //
        .title(TITLE) //
        .message(MESSAGE) //
        .details(exception) //
        .build() //
        .showModal();
    }
}
