package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;

/**
 * The internal common context-aware interface is implemented by objects
 * that need access to the sopas menu system's internal
 * common structures.  {@link #initialize(InternalCommonContext)} is called
 * when the object is activated as part of the menu system, and
 * {@link #terminate()} on shutdown.
 *
 */
public interface IInternalCommonContextAware
{
    /**
     * Initialize this object.
     *
     * @param   context
     *          The common context.
     */
    public void initialize( InternalCommonContext context );

    /**
     * Terminate this object.
     * Allow this object to clean up listeners and other state.
     */
    public void terminate();
}
