/*
 * Helper of the JxBrowser stand-in (JxBrowser 7 is commercial and only in its vendor's repository).
 * The stand-in hands on to JavaFX WebView/WebEngine, which live on the JavaFX application thread:
 * this runs work there and waits for it.
 */
package com.teamdev.jxbrowser.internal;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;

/** Runs work on the JavaFX application thread. */
public final class FxThread {

    private FxThread() {
    }

    /** Starts the JavaFX toolkit if nothing has started it yet. */
    public static void ensureStarted() {
        try {
            Platform.startup(() -> {
            });
            Platform.setImplicitExit(false);
        } catch (IllegalStateException e) {
            // already running
        }
    }

    /** @return the result of <code>work</code>, run on the JavaFX thread; waits for it */
    public static <T> T call(Callable<T> work) {
        if (Platform.isFxApplicationThread()) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        ensureStarted();
        CompletableFuture<T> l_result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                l_result.complete(work.call());
            } catch (Throwable t) {
                l_result.completeExceptionally(t);
            }
        });
        try {
            return l_result.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the JavaFX thread", e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Runs <code>work</code> on the JavaFX thread and waits for it. */
    public static void run(Runnable work) {
        call(() -> {
            work.run();
            return null;
        });
    }
}
