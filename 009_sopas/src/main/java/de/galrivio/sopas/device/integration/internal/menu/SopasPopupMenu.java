package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.menu.automation.SopasButtonGroupUpdater;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The Sopas popup menu.  It knows the common context
 * and a menu context and passes the common context on
 * to its context-aware children.
 *
 */
public class SopasPopupMenu    extends JPopupMenu
    implements ISopasMenuContext
{

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // External APIs
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initialize this menu without a menu context.
     *
     * @param   context
     *          The common context.
     */
    public void initialize( InternalCommonContext context )
    {
        // Same as initializing with a null menu context.
        initialize(context, null);   
    }

    /**
     * Initialize this menu with its common context and menu context.
     *
     * @param   context
     *          The common context.
     * @param   menuContext
     *          The menu context.
     */
    public void initialize( InternalCommonContext context, Object menuContext )
    {
        // The contexts are stored before the children are initialized, because a SopasMenuItem
        // child reads the menu context from this parent in its own initialize.
        m_context = context;
        m_menuContext = menuContext;

        // Check for common context property on children.
        Component[] menuComponents = getComponents();
        // Only direct children are initialized here; nested menus pass the context on themselves.
        for (int i = 0; i < menuComponents.length; i++)
        {
            if (menuComponents[i] instanceof IInternalCommonContextAware)
            {
                IInternalCommonContextAware contextAwareComponent = (IInternalCommonContextAware) menuComponents[i];
                contextAwareComponent.initialize( context );
            }
        }

        // Start the button group updater for this popup.
        m_sopasButtonGroupUpdater = new SopasButtonGroupUpdater();
        // Started after the children are initialized. Each call creates a new updater.
        m_sopasButtonGroupUpdater.initialize( this );
    }

    /**
     * Dispose this menu; terminates its context-aware children,
     * removes all children and releases the common context and
     * the menu context.
     */
    public void terminate()
    {
        // The null check lets terminate run without a prior initialize or after an earlier
        // terminate.
        if (m_sopasButtonGroupUpdater != null)
        {
            m_sopasButtonGroupUpdater.terminate();
            m_sopasButtonGroupUpdater = null;
        }

        // Check for common context property on children.
        Component[] menuComponents = getComponents();
        for (int i = 0; i < menuComponents.length; i++)
        {
            if (menuComponents[i] instanceof IInternalCommonContextAware)
            {
                IInternalCommonContextAware contextAwareComponent = (IInternalCommonContextAware) menuComponents[i];
                contextAwareComponent.terminate();
            }
        }

        // Remove all its children and release the contexts.
        removeAll();
        // The contexts are released only after the children are terminated and removed.
        m_context = null;
        m_menuContext = null;
    }


    /**
     * Get the common context for this menu.
     *
     * @return  The common context passed to {@link #initialize(InternalCommonContext, Object)}.
     */
    public InternalCommonContext getCommonContext()
    {
        return m_context;
    }

    /**
     * Get the menu context for this menu.
     * This is an extension of the default behavior thru ISopasMenuContext.
     * This implementation returns the menu context passed
     * on initialization.
     *
     * @return  The menu context or null if not applicable.
     * @see <code>ISopasMenuContext</code>
     */
    public Object getMenuContext()
    {
        return m_menuContext;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Overrides
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * <p>{@inheritDoc}
     * <p>
     * This implementation checks all the menu components for
     * {@link IPreparable} and then calls
     * {@link IPreparable#prepare}.
     */
    @Override
    protected void firePopupMenuWillBecomeVisible()
    {
        // Actions are prepared before popup listeners are told that the menu will become visible.
        prepare();
        super.firePopupMenuWillBecomeVisible();
    }
    
 
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Internal methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Ensure all items are ready to be displayed.
     * <p>
     * This implementation checks the actions of all the menu items for
     * {@link IPreparable} and then calls
     * {@link IPreparable#prepare}.
     * <p>
     * synchronized {@link #getTreeLock}.
     */
    private void prepare()
    {
        // for every child that is a menu item and whose action implements preparable, prepare() it.
        synchronized (getTreeLock())  
        {
            // Runs under the tree lock so the child list stays stable. Only JMenuItem children
            // whose action is IPreparable are prepared; items of a submenu are prepared by that
            // SopasMenu when it is selected.
            for (int i = 0; i < getComponentCount(); i++)
            {
                Component component = getComponent(i);
                if (component instanceof JMenuItem)
                {
                    Action a = ((JMenuItem) component).getAction();
                    if (a instanceof IPreparable)
                    {
                        ((IPreparable)a).prepare();
                    }
                }
            }
        }
    }
        
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Instance variables
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Updater for the button groups of this popup.
     */
    private transient SopasButtonGroupUpdater m_sopasButtonGroupUpdater;

    /**
     * common context.
     */
    private transient InternalCommonContext  m_context;

    /**
     * context menu context
     */
    private Object m_menuContext;
}
