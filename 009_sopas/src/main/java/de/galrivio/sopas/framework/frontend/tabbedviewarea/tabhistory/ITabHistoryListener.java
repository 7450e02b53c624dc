package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory;

/**
 * Interface for classes that want to receive ITabHistory events.
 * 
 */
public interface ITabHistoryListener {
	/**
	 * Each listener receives the flag passed on by the history manager.
	 */
	void isAtFirstPositionChanged(boolean atFirstPosition);
	void isAtLastPositionChanged(boolean atLastPosition);
}
