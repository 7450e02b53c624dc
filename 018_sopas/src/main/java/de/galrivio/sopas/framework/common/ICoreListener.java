package de.galrivio.sopas.framework.common;

import java.util.EventListener;

/**
 * Project lifecycle callbacks: projectChanged comes after the change, and terminatingProject comes
 * before the termination.
 */
public interface ICoreListener extends EventListener
{
    /**
     * Called when the project changed.
     *
     * This event happens after the actual change!
     */
    void projectChanged();

    /**
     * Called when the project is about to be terminated.
     *
     * This event happens prior to the actual termination!!
     */
    void terminatingProject();
}
