package de.galrivio.sopas.framework.sdd.help;

/**
 * Interface for listeners who want to be notified if the help database content got changed.
 */
@FunctionalInterface
public interface IHelpDatabaseListener {

    /**
     * Called when a change in the {@link IHelpDatabase} happens.
     */
    void databaseChanged();

}
