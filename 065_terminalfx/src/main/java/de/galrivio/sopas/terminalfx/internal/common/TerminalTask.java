package de.galrivio.sopas.terminalfx.internal.common;

import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

/**
 * Base class for all tasks launched in the terminal.
 *
 * @param <T>
 *            the type of the result.
 */
public abstract class TerminalTask<T> extends LocalTask<T> {

    /**
     * Constructs a new task.
     *
     * @param title The title of the task
     * @param cancelable Indicates whether or not the task can be cancelled
     * @param resultHandler The result handler
     */
    public TerminalTask(String title, boolean cancelable, IResultHandler<T> resultHandler){
        // Adds nothing to LocalTask; it gives all tasks launched in the terminal one shared base
        // type.
        super(title, cancelable, resultHandler);
    }
}
