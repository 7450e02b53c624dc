package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import java.awt.Component;

/**
 * This interface is a strategy packed into an interface, which supports in aligning the labels of device elements
 * within a container.
 */
public interface ILabelAlignmentHelper
{
    /**
     * Retrieve the alignment group for a given control.
     *
     * @param component the component marking the alignment group.
     * @return an array containing all visible components of the alignment group.
     */
    Component[] getAlignmentGroup(Component component);
}
