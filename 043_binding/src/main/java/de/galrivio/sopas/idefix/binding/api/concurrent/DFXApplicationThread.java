package de.galrivio.sopas.idefix.binding.api.concurrent;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

/**
 * Helpers to run code on the JavaFX application thread and wait for its completion.
 */
public class DFXApplicationThread {
    /**
     * Runs the code on the JavaFX application thread and waits until that is done.
     * @param r Code to run.
     */
    public static void runLaterAndWait (Runnable r) {
        // The caller blocks until the runnable has run. Calling this while holding a lock that
        // code on the application thread needs would hang both threads.
        FXUtil.runLaterAndWait(r);
    }

    /**
     * Runs the code on the JavaFX application thread, waits until that is done and returns its result.
     * @param c Code to call.
     * @return Value returned by the code.
     * @throws InvocationTargetException when the code fails.
     */
    public static <T> T callLaterAndWait (Callable<T> c) throws InvocationTargetException {
        return FXUtil.callLaterAndWait(c);
    }

}
