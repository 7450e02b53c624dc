package de.galrivio.sopas.framework.sdd.help;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Instances of this interface are providing access to different kind of help offered by the SDD Repository.
 */
public interface IHelpDatabase {

    /**
     * Outcome of isPreferredHelpAvailable, which in HelpDatabase looks only at the newest matching
     * help.
     */
    public enum CheckResult {
        /**
         * The preferred help file is present in the local help folder.
         */
        AVAILABLE,
        /**
         * A mapping entry matches, but its file is not in the local help folder, so installHelp
         * can fetch it.
         */
        AVAILABLE_FOR_INSTALL,
        /**
         * No entry in the device help mapping matches the ident, or the mapping could not be
         * parsed.
         */
        NOT_AVAILABLE;
    }

    /**
     * Returns the help for the given unique identifier.
     * 
     * @param ident the unique identifier
     * @return the list of installed help (see {@link IHelp} for example).
     */
    List<IHelp> getHelp(Ident ident);

    /**
     * Checks if a help for the given Ident is already installed.
     * 
     * @param ident the unique identifier
     * @return true if a help for the given Ident is installed - false in all other cases.
     */
    boolean isHelpAvailable(Ident ident);

    /**
     * Checks if the preferred help is installed or available for installation.
     * 
     * @param ident the unique identifier
     * @return the {@link CheckResult} for the preferred help of the given Ident.
     */
    CheckResult isPreferredHelpAvailable(Ident ident);

    /**
     * Will try to import and set up the help.
     * 
     * @param idents list of Ident whose help will be installed.
     * @param onlineRepo the current SDD repository
     * @param progress helper instance to keep track of release progress
     * @return the {@link InstallResult result of installation} per submitted {@link Ident}
     */
    Map<Ident, InstallResult> installHelp(List<Ident> idents, ISDDUpdateRepository onlineRepo, ISDDUpdateProgressListener progress);

    /**
     * returns the {@link Path} to the configured DeviceHelpMapping.xml
     * 
     * @return file
     */
    Path getDeviceHelpMappingFile();

    /**
     * <p>
     * Adds an {@link IHelpDatabaseListener} that notifies if the database content changes.<br>
     * This only affects changes that are caused by {@link #installHelp(List, ISDDUpdateRepository, ISDDUpdateProgressListener)}.
     * </p>
     * 
     * @param listener
     * @return true if the listener was added.
     */
    boolean addListener(IHelpDatabaseListener listener);

    /**
     * Removes the {@link IHelpDatabaseListener} to stop notification.
     * 
     * @param listener
     * @return true if the listener was removed.
     */
    boolean removeListener(IHelpDatabaseListener listener);

}
