package de.galrivio.sopas.terminalfx.api;

import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.terminalfx.internal.SopasTerminal;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFolders;
import de.galrivio.sopas.terminalfx.internal.preferences.TerminalSettings;

/**
 * This class creates new {@link ITerminal} instances.
 *
 */
public class TerminalFactory
{
    /**
     * Creates a new {@link ITerminal}.
     *
     * The {@link ITerminal} will not yet have providers.
     *
     * @return the new {@link ITerminal} instance
     */
    public ITerminal createTerminal()
    {
        // Default folders are built on each call, so every terminal created this way gets its own
        // folders object.
        return createTerminal(TerminalFolders.createTerminalFolders());
    }

    /**
     * Creates a new {@link ITerminal} including the folders.
     *
     * The {@link ITerminal} will not yet have providers.
     *
     * @param terminalFolders object containing the folders to be used
     * @return the new {@link ITerminal} instance
     */
    public ITerminal createTerminal(final ITerminalFolders terminalFolders)
    {
        // Passing null for both the task manager and the registry means no progress monitoring is
        // set up.
        return createTerminal(terminalFolders, null, null);
    }

    /**
     * Creates a new {@link ITerminal} with deferred process feedback. The Terminal will not be fully loaded during this
     * method call. The Terminal can be consumed directly.
     *
     * @param terminalFolders object containing the folders to be used
     * @param taskManager this manager will be used to signal the progress of this Task. Pass null to indicate no
     *            process monitoring is required.
     * @param displayRegistry the registry to register this Tasks {@link TaskDisplay} with. Only required if
     *            {@code taskManager} was non-null.
     * @return the new {@link ITerminal} instance
     */
    public ITerminal createTerminal(final ITerminalFolders terminalFolders, final IGlobalTaskManager taskManager,
            final TaskDisplayRegistry displayRegistry)
    {
        // Each call creates and loads a fresh settings object from SopasTerminal's root settings.
        // The displayRegistry argument is only needed when taskManager is non-null.
        return new SopasTerminal(TerminalSettings.createAndLoadTerminalPrefs(SopasTerminal.getRootSettings()),
                terminalFolders, taskManager, displayRegistry);
    }
}
