package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import javafx.application.Platform;

/**
 * Dispatches the events (listener invocations) to the JavaFX Application Thread.
 */
final class FXDispatch {

    /**
     * Dispatches listener invocations to the JavaFX Application thread.
     *
     * @param runnable
     *            the {@link Runnable} to be invoked on the JavaFX Application thread.
     */
    static void toUI(final Runnable runnable) {
        // Returns immediately. Runnables run on the FX thread in the order they were posted, and
        // the FX toolkit must already be started.
        Platform.runLater(runnable);
    }
}
