package de.galrivio.sopas.etlogic.project;

/**
 * Listens on changes for a specific connection key.<p>
 *
 */
public interface IConnectionKeyListener {
        
    /**
     * Update the key's state.
     */
    public void update();
}
