package de.galrivio.sopas.device.integration.internal.menu;

import javax.swing.KeyStroke;

/**
 * <code>ISopasMenuItem</code> extends the standard menu item interface,
 * providing access to additional characteristics, including:
 *
 * <ul>
 *   <li>The help ID context (see {@link ISopasButton})</li>
 *   <li>Independent access to the mnemonic and displayed index (see {@link ISopasButton})</li>
 *   <li>The button group to which the component belongs (see {@link ISopasButton})</li>
 * </ul>
 *
 */
public interface ISopasMenuItem extends ISopasButton, ISopasMenuContext
{
    /**
     * Returns the menu item's accelerator.
     *
     * @return  The keystroke associated with the item for which this accelerator could be selected.
     */
    public KeyStroke getAccelerator();

    /**
     * Sets the menu item's accelerator.
     *
     * @param   keyStroke
     *          The keystroke for which this accelerator could be selected.
     */
    public void setAccelerator( KeyStroke keyStroke );
}
