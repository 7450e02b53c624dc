package de.galrivio.sopas.framework.frontend.util;

/**
 * Swing GUI specific utility methods.
 */
public final class SwingUtil {

    /**
     * Invoke the given task in the GUI thread.
     * @param runnable Task to execute, not null
     */
    public static void invokeThreadSafe(Runnable runnable) {
        // Only forwards to the uiutils class of the same name.
        de.galrivio.sopas.uiutils.SwingUtil.invokeThreadSafe(runnable);
    }

}
