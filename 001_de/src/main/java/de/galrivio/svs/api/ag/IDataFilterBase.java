package de.galrivio.svs.api.ag;

/**
 * Simple interface to control the generic on/off status of a filter.
 *
 */
public interface IDataFilterBase {
    /**
     * Enable the filter.
     * 
     * @return true if filter was turned on successfully, false otherwise
     */
    boolean enable();
    
    /**
     * Disable the filter.
     * 
     * @return true if filter was turned off successfully, false otherwise
     */
    boolean disable();
    
    /**
     * Reads if the filter is currently enabled.
     * 
     * @return true if filter is currently enabled, false otherwise
     */
    boolean isEnabled();

    /**
     * Apply the current filter configuration.
     * 
     * @return true if the configuration was applied successfully, false otherwise
     */
    boolean applySettings();
}//interface
