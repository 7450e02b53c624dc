package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.framework.frontend.controlcontainer.NestedGroup;

import java.awt.Component;
import java.awt.Container;

/**
 * Implementation of a ILabelAlignmentHelper for the NestedGroup container.
 */
public class NestedGroupAlignmentHelper extends AbstractLabelAlignmentHelper
{
    /**
     * the nested group container.
     */
    private final NestedGroup m_nestedGroup;

    /**
     * construct a new instance (for a NestedGroup).
     *
     * @param nestedGroup the reference NestedGroup.
     */
    public NestedGroupAlignmentHelper(NestedGroup nestedGroup)
    {
        m_nestedGroup = nestedGroup;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Container getContainer()
    {
        // The children of this component are scanned, and its layout picks the column filter.
        return m_nestedGroup.getContainerComponent();
    }

    /**
     * {@inheritDoc}
     */
    public DAControl getComponentControl(Component component)
    {
        // May return null for components without a control.
        return m_nestedGroup.getControlForComponent(component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IComponentFilter createTypeFilter(Component component)
    {
        // The nested group serves as the ControlContainer for resolving plain children.
        return new TypeFilter(component, m_nestedGroup);
    }
}
