package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * This implementation of the IComponentFilter interface simply accepts all components using the identical
 * column settings as the reference component within a GridBagLayout layout.
 */
final class GridBagLayoutFilter implements IComponentFilter
{
    /**
     * the gridbag layout instance.
     */
    private final GridBagLayout m_layout;

    /**
     * the reference constraints to test all components for.
     */
    private final GridBagConstraints m_referenceConstraints;

    /**
     * construct a new filter.
     *
     * @param container         the grid bag layout controlled container.
     * @param referenceComponent the reference component to test all components' column value against.
     */
    GridBagLayoutFilter(Container container, Component referenceComponent)
    {
        // The cast holds because createLayoutFilter builds this filter only for GridBagLayout
        // containers.
        m_layout = (GridBagLayout) container.getLayout();
        // GridBagLayout hands out a copy, so later constraint changes on the reference are not
        // seen by this filter.
        m_referenceConstraints = m_layout.getConstraints(referenceComponent);
    }

    /**
     * {@inheritDoc}
     */
    public boolean accept(Component component)
    {
        GridBagConstraints l_constraints = m_layout.getConstraints(component);
        // The row is ignored; both the start column and the span must match. For example, gridx 0
        // with gridwidth 2 does not match gridx 0 with gridwidth 1.
        if (component.isVisible()
            && (l_constraints.gridx == m_referenceConstraints.gridx)
            && (l_constraints.gridwidth == m_referenceConstraints.gridwidth))
        {
            return true;
        }
        return false;
    }
}
