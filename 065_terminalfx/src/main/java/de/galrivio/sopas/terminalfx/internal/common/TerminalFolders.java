/*
 * Sets up the terminal's folders on disk and hands out their paths. A caller gets an instance only
 * through the static factory, which constructs it and runs the folder setup once before returning
 * it. Setup chooses a working directory for the operating system, creates the help folder beneath
 * it, and copies the bundled manual there if it is absent. Failures are logged, not thrown, so the
 * getters still return the computed paths.
 */
package de.galrivio.sopas.terminalfx.internal.common;

import de.galrivio.sopas.terminalfx.api.ITerminalFolders;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.SystemUtils;

public class TerminalFolders implements ITerminalFolders{

    /**
     * A logger class.
     */
    private static final Logger LOG;

    /**
     * Static initialization of the logger class.
     */
    static {
        LOG = Logger.getLogger(TerminalFolders.class.getName());
    }

    /**
     * The terminals working directory.
     */
    private Path m_workingDirectory = null;

    /**
     * The help folder of the terminal.
     */
    private Path m_helpDirectory = null;

    /**
     * Private constructor.
     */
    private TerminalFolders() {
    }

    /**
     * Gets the terminals working directory.
     *
     * @return The path of the working directory
     */
    @Override
    public Path getWorkingDirectory() {
        return this.m_workingDirectory;
    }

    /**
     * Gets the path of the help folder.
     *
     * @return the path of the help folder
     */
    @Override
    public Path getHelpFolder() {
        return this.m_helpDirectory;
    }

    /**
     * The constructor is private, so this is the only way to get an instance, and both paths are
     * already set when it returns.
     */
    public static ITerminalFolders createTerminalFolders(){
        TerminalFolders l_folders = new TerminalFolders();
        l_folders.initFolders();
        return l_folders;
    }

    /**
     * Initializes all folders to be used be the terminal.
     */
    private void initFolders(){
        if(this.m_workingDirectory == null){
            if (SystemUtils.IS_OS_LINUX) {
                this.m_workingDirectory = Paths.get(System.getProperty("user.home"), ".sick/sopas/terminalfx").toAbsolutePath();
            } else if (SystemUtils.IS_OS_MAC) {
                this.m_workingDirectory = Paths.get(System.getProperty("user.home"), ".sick/sopas/terminalfx").toAbsolutePath();
            } else { //Windows
                // Other systems use the process's current directory (user.dir) and a folder name
                // without the leading dot.
                this.m_workingDirectory = Paths.get(System.getProperty("user.dir"), "sick/sopas/terminalfx").toAbsolutePath();
            }
            this.m_workingDirectory.toFile().mkdirs();
        }

        if(this.m_helpDirectory == null){
            // Needs the working directory from the block above, so the two blocks must run in this
            // order.
            this.m_helpDirectory = Paths.get(this.m_workingDirectory.toString(), "help");
            Path l_helpFile = Paths.get(this.m_helpDirectory.toString(), "TerminalManual_en.pdf");
            if (Files.notExists(this.m_helpDirectory)) {
                try {
                    Files.createDirectories(this.m_helpDirectory);
                    LOG.log(Level.INFO, "Created directory for help: " + this.m_helpDirectory.toString());
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Failed to create help for terminal!", e);
                }
            }
            // An existing manual is kept, so the copy happens only on first use or after the file
            // is deleted.
            if (Files.notExists(l_helpFile)) {
                try {
                    // The resource is looked up relative to this class's package; if the help
                    // folder could not be created, this copy fails and is logged below.
                    Files.copy(TerminalFolders.class.getResourceAsStream("TerminalManual_en.pdf"), l_helpFile);
                    LOG.log(Level.INFO, "Copied manual to: " + l_helpFile.toString());
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Failed to create default help file for terminal!", e);
                }
            }
        }
    }
}
