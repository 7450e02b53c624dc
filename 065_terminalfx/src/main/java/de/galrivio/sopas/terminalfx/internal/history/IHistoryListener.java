/*
 * Reports an entry added at pos, or the range pos to posExclusive removed.
 */
package de.galrivio.sopas.terminalfx.internal.history;

public interface IHistoryListener {

	void elementAdded(int pos, HistoryEntry command);

	void elementRemoved(int pos, int posExclusive);

}
