package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Sopas menu item.  This implementation supports the additional characteristics:
 *
 * <ul>
 *   <li>{@link ISopasButton#HELP_ID Help ID context}</li>
 *   <li>Independent access to the {@link ISopasButton#setMnemonic mnemonic} and {@link ISopasButton#setDisplayedMnemonicIndex displayed mnemonic index}</li>
 * </ul>
 *
 * All removeable {@link ISopasButton action components} within the SOPAS composite menu system must do one of the following:
 *
 * <ul>
 *   <li>Transparently derive from this sopas button implementation;</li>
 *   <li>Be captured and encapsulated by an instance of this implementation.</li>
 * </ul>
 *
 * See SOPAS button group that describes the <code>ISopasButton</code> interface.
 *
 * <p>Sopas menu item is the equivalent non-button menu system component.
 *
 */
public class SopasMenuItem extends JMenuItem 
    implements ISopasMenuItem
{
    private String m_helpId;

    /**
     * Default (no arg) constructor.
     */
    public SopasMenuItem()
    {
        super();
    }

    /**
     * Creates a <code>JMenuItem</code> whose properties are taken
     * from the <code>Action</code> supplied.  See
     * {@link javax.swing.AbstractButton#setAction(Action)}
     * for more details.
     *
     * @param   action  an action instance
     */
    public SopasMenuItem( Action action )
    {
        super( action );
    }

    /**
     * Creates a <code>JMenuItem</code> with an icon. See
     * {@link JMenuItem#JMenuItem(Icon)}
     * for details.
     *
     * @param   icon  an <code>Icon</code> instance
     */
    public SopasMenuItem( Icon icon )
    {
        super( icon );
    }

    /**
     * Creates a <code>JMenuItem</code> with text and an icon. See
     * {@link JMenuItem#JMenuItem(String, Icon)}
     * for details.
     *
     * @param   text  the text of the menu item
     * @param   icon  the icon of the menu item
     */
    public SopasMenuItem( String text, Icon icon )
    {
        super( text, icon );
    }

    /**
     * Creates a menu item with the specified text and mnemonic.
     * See {@link JMenuItem#JMenuItem(String, int)} for details.
     *
     * @param   text          the text of the menu item
     * @param   mnemonic      the mnemonic of the menu item
     */
    public SopasMenuItem( String text, int mnemonic )
    {
        super( text, mnemonic );
    }

    /**
     * Creates a menu item with predetermined text.
     * See {@link JMenuItem#JMenuItem(String)} for details.
     *
     * @param   text          the string displayed in this menu item
     */
    public SopasMenuItem( String text )
    {
        super( text );
    }

    /**
     * <p>{@inheritDoc}
     */
    public void initialize( InternalCommonContext context )
    {
        // Check for menu context property.
        Action action = getAction();
        // Set before the action is initialized, so the action already has its menu context during
        // initialize. The context is read from the parent at this moment, so the item must already
        // be in its container.
        if (action instanceof ISopasMenuContextAware)
        {
            ((ISopasMenuContextAware)action).setMenuContext( getMenuContext());
        }

        // Check for common context property.
        if (action instanceof IInternalCommonContextAware)
        {
            IInternalCommonContextAware initializableAction = (IInternalCommonContextAware) action;
            initializableAction.initialize( context );
        }
    }

    /**
     * <p>{@inheritDoc} 
     */
    public void terminate()
    {
        // Check for common context property.
        Action action = getAction();
        // This is the reverse of initialize: the action is terminated first, then its menu context
        // is cleared.
        if (action instanceof IInternalCommonContextAware)
        {
            IInternalCommonContextAware initializableAction = (IInternalCommonContextAware) action;
            initializableAction.terminate();
        }
        // Clearing to null drops the action's reference to the menu context.
        if (action instanceof ISopasMenuContextAware)
        {
            ((ISopasMenuContextAware)action).setMenuContext( null );
        }

        // Remove all children.
        removeAll();
    }

    /**
     * <p>{@inheritDoc} 
     */
    @Override
    protected void configurePropertiesFromAction( Action action )
    {
        super.configurePropertiesFromAction( action );
        Util.configurePropertiesFromAction( this, action );
    }

    /**
     * <p>{@inheritDoc} 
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
            // Fires only on a real change, in the same way as the button's help ID.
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
     * <p>{@inheritDoc} 
     */
    @Override
    public String getGroup()
    {
        // Always null; setGroup is a no-op.
        return null;
    }

    /**
     * Default implementation, no-op.
     */
    @Override
    public void setGroup( String group )
    {
        // default implementation, no-op
    }

    /**
     * Get the menu context for this menuItem.
     * This is an extension of the default behavior thru ISopasMenuContext .
     * Standard JMenuItems are not context aware.  This implementation
     * will pick up context from its parent.
     *
     * @return  The menu context or null if not applicable.
     * @see <code>ISopasMenuContext</code>
     */
    @Override
    public Object getMenuContext()
    {
        // Null before the item is added, or when the parent does not implement ISopasMenuContext.
        // A SopasPopupMenu parent returns the context it was given on initialize.
        Container parent = getParent();
        if (parent instanceof ISopasMenuContext)
        {
            return ((ISopasMenuContext) parent).getMenuContext();
        }

        return null;
    }
}
