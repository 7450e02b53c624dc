package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.menu.automation.SopasButtonGroupUpdater;
import de.galrivio.sopas.device.integration.internal.menu.automation.SopasMenuUpdater;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Sopas menu.  This implementation supports the additional
 * characteristics:
 *
 * <ul>
 *   <li>{@link ISopasButton#HELP_ID Help ID context}</li>
 *   <li>Independent access to the {@link ISopasButton#setMnemonic mnemonic} and {@link ISopasButton#setDisplayedMnemonicIndex displayed mnemonic index}</li>
 * </ul>
 *
 * All removeable {@link ISopasButton action components} within the SOPAS composite menu
 * system must do one of the following:
 *
 * <ul>
 *   <li>Transparently derive from this sopas button implementation;</li>
 *   <li>Be captured and encapsulated by an instance of this implementation.</li>
 * </ul>
 *
 * See SOPAS button group that describes the <code>ISopasButton</code> interface.
 *
 * Sopas menu item is the equivalent non-button menu system component.  
 *
 */
public class SopasMenu  extends JMenu
    implements ISopasMenuItem

{
    private String m_helpId;

    /**
     * Default (no arg) constructor.
     */
    public SopasMenu()
    {
        super();
    }

  /**
     * Creates a SOPAS menu with the setAction() defined by
     * the specified Action.  See
     * {@link javax.swing.AbstractButton#setAction(Action)}
     * for more details on how the text and icon are set
     * from the Action.
     *
     * @param action basic action to be incorporated within the Sopas menu.
     */

    public SopasMenu( Action action  )
    {
        super( action );
    }

    /**
     * Constructs a <code>SopasMenu</code> with the supplied string
     * as its text and which will be either tear-off or not based
     * on the supplied boolean value.  See
     * {@link JMenu#JMenu(String, boolean)} for details.
     *
     * @param   s  the text for the menu label
     * @param   b can the menu be torn off
     */
    public SopasMenu( String s, boolean b )
    {
        super( s, b );
    }

    /**
     * Constructs a Sopas menu with the supplied string
     * as its text.  See {@link JMenu#JMenu(String)} for details.
     *
     * @param   s  the text for the menu label
     */
    public SopasMenu( String s )
    {
        super( s );
    }

    /**
     * {@inheritDoc}
     */
    public void initialize( InternalCommonContext context )
    {
        // The order is: menu updater, own action, direct children, then the popup's button group
        // updater. Each call creates new updaters.
        m_sopasMenuUpdater = new SopasMenuUpdater();
        m_sopasMenuUpdater.initialize( this );

        // Check for common context property.
        Action action = getAction();
        if (action instanceof IInternalCommonContextAware)
        {
            IInternalCommonContextAware initializableAction = (IInternalCommonContextAware) action;
            initializableAction.initialize( context );
        }

        // Check for common context property on children.
        Component[] menuComponents = getMenuComponents();
        // Only direct menu components are initialized here; a nested SopasMenu passes the context
        // on in its own initialize.
        for (int i = 0; i < menuComponents.length; i++)
        {
            if (menuComponents[i] instanceof IInternalCommonContextAware)
            {
                IInternalCommonContextAware contextAwareComponent = (IInternalCommonContextAware) menuComponents[i];
                contextAwareComponent.initialize( context );
            }
        }

        // Start the button group updater for this menu's popup.
        m_sopasButtonGroupUpdater = new SopasButtonGroupUpdater();
        // The updater is attached to the popup that holds the items, not to the menu itself.
        m_sopasButtonGroupUpdater.initialize( getPopupMenu() );
    }

    /**
     * {@inheritDoc}
     */
    public void terminate()
    {
        // The null checks let terminate run when initialize never ran or after an earlier
        // terminate. The updaters stop first, then the children and the action are terminated, and
        // only then are the children removed.
        if (m_sopasMenuUpdater != null)
        {
            m_sopasMenuUpdater.terminate();
            m_sopasMenuUpdater = null;
        }

        if (m_sopasButtonGroupUpdater != null)
        {
            m_sopasButtonGroupUpdater.terminate();
            m_sopasButtonGroupUpdater = null;
        }

        // Check for common context property on children.
        Component[] menuComponents = getMenuComponents();
        for (int i = 0; i < menuComponents.length; i++)
        {
            if (menuComponents[i] instanceof IInternalCommonContextAware)
            {
                IInternalCommonContextAware contextAwareComponent = (IInternalCommonContextAware) menuComponents[i];
                contextAwareComponent.terminate();
            }
        }

        // Check for common context property.
        Action action = getAction();
        if (action instanceof IInternalCommonContextAware)
        {
            IInternalCommonContextAware initializableAction = (IInternalCommonContextAware) action;
            initializableAction.terminate();
        }

        // Remove all children.
        removeAll();
    }

    /**
     * setter for private pruningSeparators instance variable.
     * if this is true menuSelectionChanged will call pruneSeparators after calling prepare().
     *
     * @param   pruningSeparators    boolean pruningSeparators
     * @see      #prepare
     * @see      #pruneSeparators
     * @see    #isPruningSeparators
     */
    public void setPruningSeparators(boolean pruningSeparators)
    {
        // Off by default.
        m_pruningSeparators = pruningSeparators;
    }

                                             
  /**
     * getter for private pruningSeparators instance variable
     *
     * @return    boolean pruningSeparators
     * @see    #setPruningSeparators
     */
    public boolean isPruningSeparators()
    {
        return m_pruningSeparators;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    protected void configurePropertiesFromAction( Action action )
    {
        super.configurePropertiesFromAction( action );
        Util.configurePropertiesFromAction( this, action );
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    protected void actionPropertyChanged( Action action, String propertyName )
    {
        super.actionPropertyChanged(action, propertyName);
        Util.actionPropertyChanged(this, action, propertyName);
    }
    
    /**
     * Set the help ID for this component.
     * See {@link SopasButton this implementation}.
     * This property is bound; listeners are notified of property changes.
     *
     * @param   helpId
     *          The help ID to be associated with the help component.
     */
    @Override
    public void setHelpId( String helpId )
    {
        // Set the built-in property.
        if ((m_helpId == null && helpId != null) ||
                (m_helpId != null && !m_helpId.equals( helpId )))
        {
            String oldHelpId = m_helpId;
            m_helpId = helpId;
            firePropertyChange( ISopasButton.HELP_ID, oldHelpId, m_helpId );
        }
    }

    /**
     * Return the help ID for this component.
     *
     * @return  The help ID
     *          or <code>null</code> if not applicable (this is the default).
     */
    @Override
    public String getHelpId()
    {
        return m_helpId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGroup()
    {
        return null;
    }

    /**
     * Default implementation, no-op.
     */
    @Override
    public void setGroup( String group )
    {
        // Default implementation, no-op.
    }

    /**
     * Notification from the menu selection manager that
     * the menu's selection changed.
     * <p>
     * If the menu is included, this implementation
     * <ul>
     * <li>First calls {@link #prepare} so that the actions of the menu items
     *      can correct their state before the menu is shown.</li>
     * <li>Then calls {@link #pruneSeparators} if separator pruning is enabled,
     *      which hides separators that have become superfluous because
     *      of hidden menu items.</li>
     * </ul>
     * Both calls are made while synchronized on {@link #getTreeLock}.
     * Afterwards the super implementation is called.
     */
    @Override
    public void menuSelectionChanged(boolean isIncluded)
    {
        // Only runs when the menu joins the selection path, before its popup is shown.
        if (isIncluded)
        {
            // The tree lock keeps the child list stable while prepare and pruneSeparators index
            // into it.
            synchronized (getTreeLock()) 
            {
                // these calls mutate: prepare() is not thread safe.
                prepare();

                // Pruning follows prepare because prepare may change which items are visible.
                if (m_pruningSeparators)
                {
                    pruneSeparators();
                }
            }
        }

        // Invoke the super.
        super.menuSelectionChanged(isIncluded);
    }

    /**
     * Ensure all items are ready to be displayed.
     *
     * This implementation checks the actions of all the menu items for
     * {@link IPreparable} and then calls
     * {@link IPreparable#prepare}.
     * <p>
     * By policy, this <em>must</em> be called under a synchronized ({@link #getTreeLock}).
     */
    protected void prepare()
    {
        // for every child that is a menu item and whose action implements preparable, prepare() it.
        for (int i = 0; i < getMenuComponentCount(); i++)
        {
            // Only JMenuItem children whose action implements IPreparable are prepared; separators
            // are skipped. Items of a nested submenu are prepared when that submenu itself is
            // selected.
            Component component = getMenuComponent(i);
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

    /**
     * Prune the separators.
     *
     * This implementation hides leading, trailing and repeated separators,
     * ignoring menu items that are not visible.
     * <p>
     * By policy, this <em>must</em> be called under a synchronized ({@link #getTreeLock}).
     */
    protected void pruneSeparators()
    {
        // lastComponent is the last visible component seen so far.
        Component lastComponent = null;

        // Example: separator A, item 1, hidden item 2, separator B, hidden item 3, separator C,
        // item 4, separator D. A is hidden as leading, B stays, C is hidden as a repeat after B,
        // and D is hidden as trailing, so item 1, B and item 4 are shown.
        for (int i = 0; i < getMenuComponentCount(); i++)
        {
            Component currentComponent = getMenuComponent(i);

            // hidden non-separator items are skipped.
            if (
                    (currentComponent == null) ||
                    (currentComponent instanceof JSeparator) ||
                    (currentComponent.isVisible())
               )
            {
                // A null entry passes the test above but matches no branch and is never recorded.
                if( (lastComponent == null)&& (currentComponent instanceof JSeparator))
                {
                    // suppress first item, if it is a separator.
                    currentComponent.setVisible(false);
                }
                else if ((lastComponent instanceof JSeparator) && (currentComponent instanceof JSeparator))
                {
                    currentComponent.setVisible(false);
                }
                else if (currentComponent instanceof JSeparator)
                {
                    // Separators are shown again on every pass, so one hidden on an earlier
                    // opening reappears once the items around it become visible.
                    currentComponent.setVisible(true);
                }

                // Hidden separators are not recorded, so the repeat check compares against the
                // last visible component.
                if(currentComponent!=null && currentComponent.isVisible())
                {
                    lastComponent = currentComponent;
                }
            }
        }

        // care about last element.
        if (lastComponent instanceof JSeparator)
        {
            // Only the last visible component can be a trailing separator, because any repeats
            // before it were already hidden.
            lastComponent.setVisible(false);
        }
    }

    /**
     * Get the menu context for this menu.
     * This is an extension of the default behavior thru ISopasMenuContext .
     * Standard JMenus are not context aware.  This implementation 
     * will pick up context from its parent.  This allows a 
     * multiple level of SopasMenu to be nested.
     *
     * @return  The menu context or null if not applicable.
     * @see <code>ISopasMenuContext</code>
     */
    @Override
    public Object getMenuContext()
    {
        // The context comes from the parent, or from the invoker of a plain parent popup, so it is
        // null until the menu is added to a container that leads to an ISopasMenuContext.
        Container parent = getParent();
        if (parent instanceof ISopasMenuContext)
        {
            return ((ISopasMenuContext) parent).getMenuContext();
        }
        if (parent instanceof JPopupMenu && ((JPopupMenu) parent).getInvoker() instanceof ISopasMenuContext)
        {
            return ((ISopasMenuContext) ((JPopupMenu) parent).getInvoker()).getMenuContext();
        }

        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Private member variables
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Updater for the button groups of this menu's popup.
     */
    private transient SopasButtonGroupUpdater m_sopasButtonGroupUpdater;
    
    /**
     * Updater for this menu.
     */
    private transient SopasMenuUpdater m_sopasMenuUpdater;

    /**
     * Set through setPruningSeparators and read on every selection change.
     */
    private boolean m_pruningSeparators = false;
}
