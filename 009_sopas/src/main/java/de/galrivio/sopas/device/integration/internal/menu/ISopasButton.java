package de.galrivio.sopas.device.integration.internal.menu;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * <code>ISopasButton</code> extends the standard button interface,
 * providing access to additional characteristics, including:
 *
 * <ul>
 *   <li>The help ID context</li>
 *   <li>Independent access to the mnemonic and displayed index</li>
 *   <li>The button group to which the component belongs</li>
 * </ul>
 *
 */
public interface ISopasButton extends IInternalCommonContextAware
{
    /**
     * Property bound to indicate the help context ID.
     */
    public static final String HELP_ID = "DAHelpIdKey";

    /**
     * @return  Returns the help ID that is relevant to this action component
     *          or <code>null</code> if not applicable.
     */
    public String getHelpId();

    /**
     * Sets the help ID that is relevant to this action component.
     * Firing a property change event, specifying the {@link #HELP_ID} property.
     *
     * @param   helpId
     *          The help ID or <code>null</code>.
     */
    public void setHelpId( String helpId );

    /**
     * Returns the component status.
     *
     * @return  The visibility for this component.
     */
    public boolean isVisible();

    /**
     * Sets the component visibility.
     *
     * @param   visible
     *          The visibility for this component, or
     *          <code>false</code> if not visible.
     */
    public void setVisible( boolean visible );

    /**
     * Returns the component status.
     *
     * @return  The enabled status of this component.
     */
    public boolean isEnabled();

    /**
     * Sets the component status.
     *
     * @param   enabled
     *          The enabled status for this component.
     */
    public void setEnabled( boolean enabled );

    /**
     * Returns the graphical icon.
     *
     * @return  The icon corresponding to the button's image.
     */
    public Icon getIcon();

    /**
     * Sets the graphical icon for this component.
     *
     * @param   icon
     *          The icon to be used for the component's image.
     */
    public void setIcon( Icon icon );

    /**
     * Returns the button label.
     *
     * @return  The label for this button.
     */
    public String getText();

    /**
     * Sets the button label.
     *
     * @param   text
     *          The label for this button.
     */
    public void setText( String text );

    /**
     * Returns the tool tip text.
     *
     * @return  A localized string to use as the button's tool tip, or
     *          <code>null</code> if not applicable.
     */
    public String getToolTipText();

    /**
     * Sets the tool tip text.
     *
     * @param   toolTipText
     *          A string to use as the button's tool tip,
     *          or <code>null</code> to remove
     */
    public void setToolTipText( String toolTipText );

    /**
     * Returns the action property.
     *
     * @return  The action to which this button is linked, or
     *          <code>null</code> if not applicable.
     */
    public Action getAction();

    /**
     * Sets the action property.
     *
     * @param   action
     *          The action to which this button is to be linked.
     */
    public void setAction( Action action );

    /**
     * Returns the button status.
     *
     * @return  The selection status.
     */
    public boolean isSelected();

    /**
     * Sets the button status.
     *
     * @param   selected
     *          The selection status.
     */
    public void setSelected( boolean selected );

    /**
     * Returns the mnemonic property.
     * Determines the button's speed accelerator.
     *
     * @return  The mnemonic (e.g., <code>KeyEvent.VK_ENTER</code>).
     */
    public int getMnemonic();

    /**
     * Sets the mnemonic property.
     * Determines the button's speed accelerator.
     *
     * @param   mnemonic
     *          The mnemonic (e.g., <code>KeyEvent.VK_ENTER</code>).
     */
    public void setMnemonic( int mnemonic );

    /**
     * Returns the displayed mnemonic index property attribute.
     * Determines the index of the mnemonic character within the button's text.
     *
     * @return  The index value or <code>-1</code> if the index is not set.
     */
    public int getDisplayedMnemonicIndex();

    /**
     * Sets the mnemonic index property attribute.
     * Determines the index of the mnemonic character within the button's text.
     *
     * @param   displayedMnemonicIndex
     *          The displayed mnemonic index value
     *          or <code>-1</code> if it is not set.
     */
    public void setDisplayedMnemonicIndex( int displayedMnemonicIndex );

    /**
     * Returns the button group which contains this component.
     *
     * @return  The button group
     *          or <code>null</code> if the component is not a member of a group.
     */
    public String getGroup();

    /**
     * Set the button group to which this object belongs.
     *
     * @param   group
     *          The button group name or
     *          <code>null</code> if the component is not a member of a group.
     */
    public void setGroup( String group );
}
