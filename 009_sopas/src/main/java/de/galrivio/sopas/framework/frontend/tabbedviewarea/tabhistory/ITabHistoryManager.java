/*
 * History navigation over tabs that also lets callers register for changes of the at-first and
 * at-last positions.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl.IHistoryNavigator;

public interface ITabHistoryManager extends IHistoryNavigator {
	void addTabHistoryListener(ITabHistoryListener listener);
	void removeTabHistoryListener(ITabHistoryListener listener);
}
