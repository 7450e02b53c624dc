package de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews;

import de.galrivio.sopas.terminalfx.internal.history.HistoryEntry;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyListProperty;

/*
 * Model interface for history actions.
 */
public interface IHistoryModel {

    // region [History] -------------------------------------------------------------------------------------------------------------------------

    ReadOnlyListProperty<HistoryEntry> historyListProperty();

    /**
     * Observable form of isSendingSupported, for bindings that must follow changes while the view
     * is open.
     */
    ReadOnlyBooleanProperty sendingSupportedProperty();

    /*
     * Indicates whether sending is supported.
     */
    boolean isSendingSupported();

    /*
     * Add the given entry to the history.
     */
    void addHistoryEntry(HistoryEntry entry);

    /*
     * Sends the given history entry using the given message box handler
     * to display user communication.
     */
    void sendHistoryEntry(HistoryEntry entry, IMessageBoxHandler messageBoxHandler);

    /*
     * Deletes the given history entry.
     */
    void removeHistoryEntry(HistoryEntry entry);

    /*
     * Clears all history entries.
     */
    void clearHistory();

    // endregion

    // region [Macro Profiles] ------------------------------------------------------------------------------------------------------------------

    /*
     * Returns the currently selected macro profile.
     */
    MacroProfile getSelectedMacroProfile();

    // endregion
}
