package de.galrivio.sopas.framework.common;

/**
 * Interface to (de)activate a status provider.
 * 
 *
 */
public interface IStatusProvider {
    /**
     * Refreshes the provided status; terminate() deactivates this provider.
     */
    public  void update();
    public  void terminate();
}
