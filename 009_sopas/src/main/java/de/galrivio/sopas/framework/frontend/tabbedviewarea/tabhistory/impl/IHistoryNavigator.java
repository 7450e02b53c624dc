package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl;

/**
 * Tab History Navigator interface for the history based navigation and automation.
 */
public interface IHistoryNavigator {
    /**
     * Set maximal size of history size.
     * @param maxSize maximal size. Negative values disable size check.
     */
    void setMaxSize(final int maxSize);
    
    /**
     * Get current size of tab history.
     * @return size of tab history
     */
    int getSize();
    
    /**
     * Clear the tab history.
     */
    void clear();
    
    /**
     * Check, if history navigator is at first history entry
     * @return true, if at first position
     */
    boolean isAtFirstPosition();
    
    /**
     * Check, if history navigator is at last history entry
     * @return true, if at last position
     */
    boolean isAtLastPosition();

    /**
     * Navigate the history one position forward.
     */
    void navigateForward();
    
    /**
     * Navigate the history one position backward.
     */
    void navigateBackward();


}
