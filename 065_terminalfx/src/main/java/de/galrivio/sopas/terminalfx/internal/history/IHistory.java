/*
 * Contract for an ordered command history that can be read, edited, cleared, observed through
 * listeners and released with destroy().
 */
package de.galrivio.sopas.terminalfx.internal.history;

import java.util.List;

public interface IHistory {

	List<HistoryEntry> getHistoryUnmodifiable();

	void clearHistory();

	void addEntry(HistoryEntry commandString);

	void removeEntry(HistoryEntry command);

	void addListener(IHistoryListener listener);

	void removeListener(IHistoryListener listener);

	void destroy();

}
