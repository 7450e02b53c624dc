/*
 * Keeps an in-memory history with the most recent entry first, capped by the history length in the
 * settings. Each change is made to the list first and then reported to listeners with its index
 * range. A listener on the length setting trims the list when the limit shrinks, and destroy()
 * detaches it.
 */
package de.galrivio.sopas.terminalfx.internal.history;

import de.galrivio.sopas.terminalfx.api.ITerminalSettings;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class InMemoryHistory implements IHistory {

	private final ITerminalSettings    m_preferences;
	private final List<HistoryEntry>   m_history  = new LinkedList<>();
	private final List<IHistoryListener> m_listener = new LinkedList<>();
	// kept so that the same listener instance can be removed again in destroy()
	private final ChangeListener<Number> m_historyLengthListener = this::historyLengthChanged;

	public InMemoryHistory(final ITerminalSettings preferences) {
		this.m_preferences = preferences;
		m_preferences.historyLengthProperty().addListener(m_historyLengthListener);
	}

	public void destroy() {
		m_preferences.historyLengthProperty().removeListener(m_historyLengthListener);
	}

	@Override
	public List<HistoryEntry> getHistoryUnmodifiable() {
		return Collections.unmodifiableList(m_history);
	}

	@Override
	public void clearHistory() {
		// The size is read before clearing so listeners get the range 0 to the old size. The event
		// fires even when the list was already empty.
		int l_indexTo = m_history.size();
		m_history.clear();
		fireElementRemoved(0, l_indexTo);
	}

	@Override
	public void addListener(IHistoryListener listener) {
		m_listener.add(listener);
	}

	@Override
	public void removeListener(IHistoryListener listener) {
		m_listener.remove(listener);
	}

	@Override
	public void addEntry(HistoryEntry entry) {
		// Null entries and empty commands are not recorded.
		if (entry == null || entry.getCommand().isEmpty()) {
			return;
		}

		int l_index = m_history.indexOf(entry);
		if (l_index != -1) {
			// The entry already exists. At index 0 nothing changes and no event fires. Otherwise
			// it moves to the front: at index 3, listeners get a removal of (3,4) and then an add
			// at 0.
			if (m_history.get(0).equals(entry)) {
				// dont shift, because its already in front;)
				return;
			}
			m_history.remove(l_index);
			fireElementRemoved(l_index);
		} else if (m_history.size() == m_preferences.historyLengthProperty().get()) {
			l_index = m_history.size() - 1;
			m_history.remove(l_index);
			fireElementRemoved(l_index);
		}
		// if we end up here either the command is not found and the memory is not
		// exhausted or the command was deleted
		m_history.add(0, entry);
		fireElementAdded(0, entry);
	}

	@Override
	public void removeEntry(HistoryEntry entry) {
		var l_indexOfCommand = m_history.indexOf(entry);
		if (l_indexOfCommand != -1) {
			m_history.remove(l_indexOfCommand);
			fireElementRemoved(l_indexOfCommand);
		}
	}

	private void fireElementAdded(int pos, HistoryEntry command) {
		m_listener.forEach(listener -> listener.elementAdded(pos, command));
	}

	private void fireElementRemoved(int pos) {
		fireElementRemoved(pos, pos + 1);
	}

	private void fireElementRemoved(int pos, int posExclusive) {
		m_listener.forEach(listener -> listener.elementRemoved(pos, posExclusive));
	}

	private void historyLengthChanged(ObservableValue<? extends Number> observable, Number oldLength, Number newLength) {
		int l_historySize = m_history.size();
		// Only a shrinking limit does anything. With 10 entries and a new length of 6, the
		// iterator starts at index 6 and removes 4 entries, then one event reports the range 6 to
		// 10.
		if (newLength != null && l_historySize > newLength.intValue()) {
			ListIterator<HistoryEntry> l_it = m_history.listIterator(newLength.intValue());
			int l_excess = l_historySize - newLength.intValue();
			for (int i = 0; i < l_excess; ++i) {
				l_it.next();
				l_it.remove();
			}
			fireElementRemoved(newLength.intValue(), l_historySize);
		}
	}

}
