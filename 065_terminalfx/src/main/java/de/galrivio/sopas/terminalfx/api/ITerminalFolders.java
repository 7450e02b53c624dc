/*
 * Interface giving a terminal its working directory and help folder paths.
 */
package de.galrivio.sopas.terminalfx.api;

import java.nio.file.Path;

public interface ITerminalFolders
{
    public Path getWorkingDirectory();

    public Path getHelpFolder();
}
