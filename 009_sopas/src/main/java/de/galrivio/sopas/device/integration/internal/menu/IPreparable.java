package de.galrivio.sopas.device.integration.internal.menu;

/**
 * The interface that supports the ability to prepare
 * for state testing and updates.
 */
public interface IPreparable
{
    /**
     * Prepares to test the internal states
     */
    void prepare();
}
