package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

import java.util.ArrayList;
import java.util.List;

/**
 * HistoryNavigator for the (historyed) navigation and automation.
 */
public class HistoryNavigator implements IHistoryNavigator {

    private static final boolean DEBUG = false;
    
    private final List<HistoryEntry> m_history;
    /**
     * -1 (or any negative value) means unlimited.
     */
    private int m_maxSize;
    /**
     * Index into m_history; -1 only while the history is empty. The constructor and clear() keep
     * -1 together with an empty list.
     */
    private int m_position;

    /**
     * Cached copies of the last reported states, so the hooks fire only on a change. Both start
     * true, which matches an empty history.
     */
    private boolean m_atFirstPosition;
    private boolean m_atLastPosition;
    
	/**
	 * Constructor.
	 */
	public HistoryNavigator() {
		m_history = new ArrayList<HistoryEntry>();
	    m_maxSize = -1;
	    m_position = -1;
	    m_atFirstPosition = true;
	    m_atLastPosition = true;
	}
	
    /**
     * Set maximal size of history size.
     * @param maxSize maximal size. Negative values disable size check.
     */
    public synchronized void setMaxSize(final int maxSize) {
        m_maxSize = maxSize;
        truncateToMaxSize();
        updateStates();
    }

    /**
     * Get current size of history history.
     * @return size of history history
     */
    public synchronized int getSize() {
        return m_history.size();
    }
    
    /**
     * Clear the history history.
     */
    public synchronized void clear() {
        m_history.clear();
        m_position = -1;
        updateStates();
    }
    
    /**
     * Add a history entry to the history history.
     * @param entry history entry (device page ident and control name)
     */
	public synchronized void addEntry(final HistoryEntry entry) {
	    // Drops every entry after the current one, so adding after navigating back discards the
	    // forward history. Example: [A,B,C] at B, adding D gives [A,B,D]. On an empty list, -1
	    // equals size-1, so nothing is removed.
	    while (!isAtLastPosition()) {
			m_history.remove(m_history.size() - 1);
		}
		m_history.add(entry);
        m_position++;
        
        // Trims from the oldest end and shifts the position down with each removal.
        truncateToMaxSize();
        updateStates();
        if (DEBUG) { dumpHistory("addEntry"); }
    }
    
	/**
     * Remove all entries accepted by the filter and adjacent duplicate entries (i.e. two entries
     * with equal idents) from history history. Adjust the current selected entry, if necessary.
     * @param filter entry filter
     */
    public synchronized void removeEntries(final IHistoryFilter filter) {
        List<HistoryEntry> l_toDelete = new ArrayList<HistoryEntry>();
        
        // first: remove entries accepted by filter
        int l_positionDelta = 0;
        for (int i = 0; i < m_history.size(); i++) {
            final HistoryEntry l_entry = m_history.get(i);
            if (filter.accept(l_entry)) {
                l_toDelete.add(l_entry);
                // Deleting the current entry or one before it moves the position back by one.
                // Example: [A,B,C] at C (2), filter accepts B: the list becomes [A,C] at 1, still
                // C.
                if (i <= m_position) {
                    l_positionDelta--;
                }
            }
        }
        // HistoryEntry does not override equals, so removeAll removes exactly the collected
        // instances.
        m_history.removeAll(l_toDelete);
        m_position += l_positionDelta;
        if (m_position < 0 && !m_history.isEmpty()) {
            m_position = 0;
        }
        l_toDelete.clear();
        l_positionDelta = 0;
        
        // second: remove entries referencing the same page
        for (int i = 0; i < m_history.size() - 1; i++) {
            final HistoryEntry l_entry1 = m_history.get(i);
            final HistoryEntry l_entry2 = m_history.get(i + 1);
            final DevicePageIdent l_ident1 = l_entry1.getIdent();
            final DevicePageIdent l_ident2 = l_entry2.getIdent();
            if (l_ident1 != null && l_ident1.equals(l_ident2)) {
                l_toDelete.add(l_entry1);
                // Example: [A,A,B] at 1: entry 0 is removed, giving [A,B] at 0, which is the kept
                // A.
                if (i < m_position) {
                    l_positionDelta--;
                }
            }
        }
        m_history.removeAll(l_toDelete);
        m_position += l_positionDelta;
        
        updateStates();
        if (DEBUG) { dumpHistory("removeEntries"); }
    }

    /**
     * The currently selected history history entry.
     * @return current history entry
     */
    public synchronized HistoryEntry getCurrentEntry() {
        // Returns null for an empty history.
        if (m_position > -1) {
            return m_history.get(m_position);                
        }
        return null;
    }
    
    /**
     * Check, if history navigator is at first history entry
     * @return true, if at first position
     */
	public synchronized boolean isAtFirstPosition() {
		// Also true for an empty history (position -1), so navigateBackward does nothing.
		if (m_position <= 0) { return true; }
		return false;
	}
	
	/**
	 * Check, if history navigator is at last history entry
	 * @return true, if at last position
	 */
	public synchronized boolean isAtLastPosition() {
		// Also true for an empty history, because -1 equals size-1.
		if (m_position == m_history.size() - 1) { return true; }
		return false;
	}
	
	/**
	 * Navigate the history one position forward.
	 */
	public synchronized void navigateForward() {
		if (!isAtLastPosition()) {
			// The position and states are updated before navigateTo, so the subclass hook sees the
			// new position. The hook runs while this object's lock is held.
			m_position++;
			updateStates();
			navigateTo(getCurrentEntry());
			if (DEBUG) { dumpHistory("navigateForward"); }
		}
	}

	/**
	 * Navigate the history one position backward.
	 */
	public synchronized void navigateBackward() {
		if (!isAtFirstPosition()) {
			m_position--;
			updateStates();
			navigateTo(getCurrentEntry());
			if (DEBUG) { dumpHistory("navigateBackward"); }
		}
	}
	
	
    /**
     * Truncate history history to maximal size.
     */
    private void truncateToMaxSize() {
        if (m_maxSize > -1) {
            while (m_maxSize < m_history.size()) {
                // Removes the oldest entry first. Example: max 2, [A,B,C] at 2 becomes [B,C] at 1.
                m_history.remove(0);
                m_position--;
            }
            m_position = Math.max(m_position, m_history.isEmpty() ? -1 : 0);
        }
    }

    /**
     * Update the internal history states (position...).
     */
    private void updateStates() {
        // Each hook is called only when its state actually flips, never on every update.
        final boolean l_atFirstPosition = isAtFirstPosition();
        if (l_atFirstPosition != m_atFirstPosition) {
            m_atFirstPosition = l_atFirstPosition;
            isAtFirstPositionChanged(m_atFirstPosition);
        }

        final boolean l_atLastPosition = isAtLastPosition();
        if (l_atLastPosition != m_atLastPosition) {
            m_atLastPosition = l_atLastPosition;
            isAtLastPositionChanged(m_atLastPosition);
        }
    }
    
    /**
     * Notification about last position state change. To be implemented by subclasses.
     * @param atLastPosition last position state
     */
    protected void isAtLastPositionChanged(final boolean atLastPosition) { }

    /**
     * Notification about first position state change. To be implemented by subclasses.
     * @param atFirstPosition first position state
     */
    protected void isAtFirstPositionChanged(final boolean atFirstPosition) { }
    
    /**
     * Navigate to specific history history entry.  To be implemented by subclasses.
     * @param currentEntry history entry
     */
    protected void navigateTo(final HistoryEntry currentEntry) { }

    /**
     * Determine dump current internal tab history data
     * @param operation title of current operation
     */
    private synchronized void dumpHistory(final String operation) {
        final StringBuffer l_dump = new StringBuffer();
        l_dump.append(operation).append(": ");
        l_dump.append("[TabHistory: ");
        for (int i = 0; i < m_history.size(); i++) {
            final HistoryEntry l_entry = m_history.get(i);
            if (m_position == i) {
                l_dump.append('*');
            }
            l_dump.append(l_entry.getIdent().getPageName());
            if (i < getSize() - 1) {
                l_dump.append(", ");
            }
        }
        l_dump.append(']');
        System.out.println(l_dump);
    }

}
