package de.galrivio.sopas.device.integration.internal.menu;

/**
 * This interface should be implemented by a menu component
 * if it is to serve as the menu context for SOPAS components.
 *
 */
public interface ISopasMenuContext
{
    /**
     * Get the menu context.
     * If this menu is part of a context menu, this
     * method will return the parent context.
     * This property is read-only.
     *
     * @return  The menu context or null if not available.
     */
    public Object getMenuContext();

}
