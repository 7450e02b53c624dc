package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl;

/**
 * Filter interface for the history entries.
 */
public interface IHistoryFilter {
    /**
     * Custom filter. Check for example, if DevicePageIdent exists for HistoryEntry.
     * @param entry entry to be examined
     * @return <code>true</code>, if entry should be accepted <code>false</code> otherwise
     */
    boolean accept(final HistoryEntry entry);
}
