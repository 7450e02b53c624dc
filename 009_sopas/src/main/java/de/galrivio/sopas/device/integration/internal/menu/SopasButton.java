package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * Sopas button.  This implementation supports the additional
 * characteristics:
 *
 * <ul>
 *   <li>{@link #HELP_ID Help ID context}</li>
 *   <li>Independent access to the {@link #setMnemonic mnemonic} and {@link #setDisplayedMnemonicIndex displayed mnemonic index}</li>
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
 * Sopas menu item is the equivalent non-button menu system component. 
 * 
 */
public class SopasButton   extends JButton
    implements ISopasButton

{
    private String m_helpId;

    /**
     * The key stroke most recently bound through setKeyStroke. It is removed from the input map
     * before a new one is bound.
     */
    KeyStroke m_keyStroke;

    /**
     * Default (no arg) constructor.
     */
    public SopasButton()
    {
        super();
        setUp();
    }

    /**
     * Creates a button with the specified properties obtained from
     * the {@link Action} supplied.  See
     * {@link javax.swing.AbstractButton#setAction(Action)}
     * for more details on which properties are used.
     *
     * @param   action
     *          The action used to specify the new button.
     */
    public SopasButton( Action action )
    {
        super( action );
        setUp();
    }

    /**
     * Creates a button with an icon. See
     * {@link JButton#JButton(Icon)} for details.
     *
     * @param   icon The graphical icon to be used on the label.
     */
    public SopasButton( Icon icon )
    {
        super( icon );
        setUp();
    }

    /**
     * Creates a button with text and an icon. See
     * {@link JButton#JButton(String,Icon)}
     * for details.
     *
     * @param   text  The label for the button.
     * @param   icon  The icon corresponding to the button's image.
     */
    public SopasButton( String text, Icon icon )
    {
        super( text, icon );
        setUp();
    }

    /**
     * Creates a button with the text specified.
     * See {@link JButton#JButton(String)} for details.
     *
     * @param   text   static label to be displayed
     */
    public SopasButton( String text )
    {
        super( text );
        setUp();
    }

    /**
     * Called by every constructor. Because the button is not focusable, fireActionPerformed takes
     * the deferred path unless focusability is changed later.
     */
    private void setUp()
    {
        // Sopas buttons are never focusable.
        setFocusable( false );
    }

    /**
     * {@inheritDoc}
     */
    public void initialize( InternalCommonContext context )
    {
        // Check for common context property.
        Action action = getAction();
        if (action instanceof IInternalCommonContextAware)
        {
            IInternalCommonContextAware initializableAction = (IInternalCommonContextAware) action;
            initializableAction.initialize( context );
        }
    }

    /**
     * {@inheritDoc} 
     */
    public void terminate()
    {
        // Remove the key binding.
        setKeyStroke(null);

        // Check for common context property.
        Action action = getAction();
        // The key binding is removed before the action is terminated, and the children are removed
        // last.
        if (action instanceof IInternalCommonContextAware)
        {
            IInternalCommonContextAware initializableAction = (IInternalCommonContextAware) action;
            initializableAction.terminate();
        }

        // Remove all children.
        removeAll();
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    protected void configurePropertiesFromAction( Action action )
    {
        super.configurePropertiesFromAction( action );
        Util.configurePropertiesFromAction( this, action );
        // A null accelerator leaves any existing binding in place. This also runs from the
        // JButton(Action) constructor, so setKeyStroke must not rely on fields assigned in this
        // class's constructors.
        KeyStroke keyStroke = (action != null) ? (KeyStroke) action.getValue( Action.ACCELERATOR_KEY ) : null;
        if (keyStroke != null)
        {
            setKeyStroke( keyStroke );
        }
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    protected void actionPropertyChanged( Action action, String propertyName )
    {
        super.actionPropertyChanged(action, propertyName);
        Util.actionPropertyChanged(this, action, propertyName);
        if (Action.ACCELERATOR_KEY.equals( propertyName ))
        {
            // Only a new non-null accelerator rebinds; a change to null keeps the old binding.
            KeyStroke keyStroke = (KeyStroke) action.getValue( Action.ACCELERATOR_KEY );
            if (keyStroke != null)
            {
                setKeyStroke( keyStroke );
            }
        }
    }

    /**
     * Binds in the WHEN_IN_FOCUSED_WINDOW map, so the accelerator works while any component of the
     * window has focus, since the button itself never takes focus. The button instance is the
     * action map key. Does nothing while no action is set.
     */
    private void setKeyStroke(KeyStroke keyStroke)
    {
        Action action = getAction();
        if (action != null)
        {
            InputMap imap = getInputMap( WHEN_IN_FOCUSED_WINDOW );
            ActionMap amap = getActionMap();

            // Remove the current key binding.
            if (m_keyStroke != null)
            {
                // At most one key stroke is bound to this button at a time.
                imap.remove(m_keyStroke);
            }

            // Create any new key binding.
            if (keyStroke != null)
            {
                m_keyStroke = keyStroke;

                // Bind the new key stroke, instead.
                imap.put( keyStroke, SopasButton.this );
                amap.put( SopasButton.this, action );
            }
            else
            {
                // With a null key stroke only the action map entry is dropped; the old input map
                // entry was already removed above.
                amap.remove( SopasButton.this );
            }
        }
    }

    /**
     * {@inheritDoc}.
     * <p>
     * Focusable buttons fire the event directly.
     * <p>
     * For non-focusable ones, the global focus owner is cleared, the previous
     * focus owner requests the focus back, and the event is fired later on the
     * event dispatch thread.
     */
    @Override
    protected void fireActionPerformed( final ActionEvent event )
    {
        if (isFocusable())
        {
            super.fireActionPerformed( event );
        }
        else
        {
            // The current focus owner is cleared and then asked to take focus back, and the action
            // runs in a later event on the event dispatch thread.
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component focusOwner = kfm.getFocusOwner();
            kfm.clearGlobalFocusOwner();
            if (focusOwner != null)
            {
                focusOwner.requestFocusInWindow();
            }

            // Fire the action.
            EventQueue.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    // The qualified super reaches JButton's implementation. Calling this override
                    // instead would defer again on every run, because the button stays
                    // non-focusable.
                    SopasButton.super.fireActionPerformed( event );
                }
            } );
        }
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
            // Fires only on a real change: from null to a value, from a value to null, or to a
            // different string.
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
        // Always null. setGroup ignores its argument, so this button never reports a group.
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
}
