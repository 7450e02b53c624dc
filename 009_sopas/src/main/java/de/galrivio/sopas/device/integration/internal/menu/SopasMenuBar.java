package de.galrivio.sopas.device.integration.internal.menu;

import javax.swing.JMenuBar;

/**
 * A simple SopasMenuBar which only adds knowledge of a menu context,
 * so that items can be attached to this sopas menu bar itself as if
 * this were a menu item in a popup menu.
 *
 */
public class SopasMenuBar extends JMenuBar implements ISopasMenuContext
{
    /**
     * The menu context known to this menu.
     */
    private final Object m_menuContext;

    /**
     * Create the sopas menu bar without a menu context.
     */
    public SopasMenuBar()
    {
        // Without a context, items placed on this bar get null as their menu context.
        this(null);
    }

    /**
     * Create the sopas menu bar with the given menu context.
     *
     * @param   menuContext
     *          Initialize the menu context to have the value supplied.
     */
    public SopasMenuBar( Object menuContext )
    {
        super();
        // Fixed at construction; null is allowed.
        m_menuContext = menuContext;
    }

    /**
     * Get the menu context for this menu.
     *
     * @return  The menu context or null if not applicable.
     */
    public Object getMenuContext()
    {
        return m_menuContext;
    }
}
