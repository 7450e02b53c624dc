package de.galrivio.sopas.device.integration.internal.menu;

/**
 * Implemented by menu components that need to track context
 * of the instance.  These components can be linked to the
 * parents menu context.
 *
 */
public interface ISopasMenuContextAware
{

    /**
     * Set the menu context.
     *
     * @param   menuContext
     *          The menu context.
     */
    public void setMenuContext( Object menuContext );
}
