package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.util.DADefaultControl;
import de.galrivio.sopas.standardcontrols.ActionButton;
import de.galrivio.sopas.standardcontrols.MethodButton;
import de.galrivio.sopas.standardcontrols.PassiveControl;

import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * This class provides static factory methods for the creation of a sensible layout manager for a DAControl.
 */
public class DAControlLayoutFactory
{
    /**
     * the default insets to be used for compact layout.
     */
    private static final Insets COMPACT_INSETS = new Insets(0, 0, 0, 0);

    /**
     * the default insets to be used for the "classic" layout.
     */
    private static final Insets CLASSIC_INSETS = new Insets(5, 5, 5, 5);

    /**
     * Retrieve the insets to be used for a given layout.
     *
     * @param compactLayout true for compact layout.
     *
     * @return suited insets instance.
     */
    private static Insets getInsets(boolean compactLayout)
    {
        // Every layout created in the same mode shares one Insets instance, so those instances
        // must not be modified.
        return (compactLayout ? COMPACT_INSETS : CLASSIC_INSETS);
    }

    /**
     * Create a suited layout manager for a given control.
     * Layout insets can be set with the switch <code>compactLayout</code>.
     *
     * @param daControl         the reference control.
     * @param alignmentHelper   an instance marking a group of components within a container to be aligned in a column.
     * @param compactLayout     true for compact layout, false for classic layout with some space between widgets.
     *
     * @return a layout manager in order to align the labels and controls, or null for controls without labels.
     */
    public static LayoutManager createLayout(DAControl daControl, ILabelAlignmentHelper alignmentHelper, boolean compactLayout)
    {
        // The checks use instanceof, so subclasses of these four control types also receive the
        // label layout.
        if ((daControl instanceof DADefaultControl)
            || (daControl instanceof PassiveControl)
            || (daControl instanceof ActionButton)
            || (daControl instanceof MethodButton))
        {
            // Only the border comes from the mode; the horizontal gap stays at the layout's
            // default of 5.
            return new LabelAlignmentLayout(alignmentHelper, getInsets(compactLayout));
        }

        // for all other controls that cannot have labels, return a null layout.
        return null;
    }
}
