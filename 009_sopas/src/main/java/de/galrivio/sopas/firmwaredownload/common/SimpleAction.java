/*
 * Abstract Swing action base whose constructors fill the name, small icon and tooltip entries in
 * one step; subclasses still implement actionPerformed.
 */
package de.galrivio.sopas.firmwaredownload.common;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Provide default Action template that provides Name, ShortDesciption and SmallImage in one place.
 */
public abstract class SimpleAction extends AbstractAction
{
    private static final long serialVersionUID = -5804986154409099313L;

    public SimpleAction(String name)
    { this(name, null, null); }

    public SimpleAction(String name, String toolTip)
    { this(name, null, toolTip); }

    public SimpleAction(ImageIcon icon)
    { this(null, icon, null); }

    public SimpleAction(ImageIcon icon, String toolTip)
    { this(null, icon, toolTip); }

    public SimpleAction(String name, ImageIcon icon)
    { this(name, icon, null); }

    /**
     * Every shorter constructor chains here with null for the parts it omits, so each constructor
     * goes through all three putValue calls.
     */
    public SimpleAction(String name, ImageIcon icon, String toolTip)
    {
        putValue(AbstractAction.SMALL_ICON, icon);
        putValue(AbstractAction.SHORT_DESCRIPTION, toolTip);
        putValue(AbstractAction.NAME, name);
    }
}
